/*
 * Shows the admin dashboard by loading an overview from AdminRepository into Compose state and
 * drawing it as a lazy list of status banners, a management card and recent activity. One counter
 * drives every reload: pull-to-refresh and a 20-second loop both increment it, which restarts the
 * loading effect. Cache, reachability and error flags are kept as separate state objects so they
 * can be passed whole to the list item builders.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import io.nordeza.app.data.AdminRepository
import kotlinx.coroutines.delay

@Composable
fun AdminHomeScreen(
    modifier: Modifier,
    compact: Boolean,
    onOpenTab: (AdminTab) -> Unit,
    onOpenClaims: () -> Unit,
    onOpenMenu: () -> Unit
) {
    val context = LocalContext.current
    val repository = remember { AdminRepository(context) }
    var overview by remember { mutableStateOf<AdminOverview?>(null) }
    // The states are handed as such to the list items, which read them when they draw.
    val fromCacheState = remember { mutableStateOf(false) }; var fromCache by fromCacheState
    val serverReachableState = remember { mutableStateOf(true) }; var serverReachable by serverReachableState
    val savedAtState = remember { mutableStateOf(0L) }; var savedAt by savedAtState
    val refreshErrorState = remember { mutableStateOf<String?>(null) }; var refreshError by refreshErrorState
    val errorState = remember { mutableStateOf<String?>(null) }; var error by errorState
    val loadingState = remember { mutableStateOf(true) }; var loading by loadingState
    val refreshingState = remember { mutableStateOf(false) }; var refreshing by refreshingState
    val refreshState = remember { mutableIntStateOf(0) }; var refresh by refreshState
    // Keyed on the refresh counter, so each increment cancels any load still running and starts a
    // new one. A failed load sets error but keeps the last overview on screen, while a successful
    // load clears error.
    LaunchedEffect(refresh) {
        // Only the first load, when overview is still null, sets loading and shows the skeleton
        // card. Later loads set refreshing instead, so existing content stays visible during the
        // reload.
        loading = overview == null; refreshing = overview != null; val result = repository.overview()
        result.onSuccess {
            overview = it.json.toAdminOverview()
            fromCache = it.fromCache
            serverReachable = it.serverReachable
            savedAt = it.savedAt
            refreshError = it.refreshError
            error = null
        }.onFailure { error = it.message }
        // Runs after either outcome. If a newer key cancels this run, the next run sets both flags
        // again.
        loading = false; refreshing = false
    }
    // Refresco silencioso cada 20 s.
    LaunchedEffect(Unit) {
        // Never ends on its own. The effect is cancelled only when this screen leaves composition.
        while (true) {
            delay(20_000)
            // Each increment restarts the effect above, so the data reloads every 20 s even
            // without user action.
            refresh += 1
        }
    }
    // The indicator shows during both the first load and background refreshes.
    AdminPullToRefresh(refreshing = loading || refreshing, onRefresh = { refresh++ }, modifier = modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // The title drops blank parts. For example, a blank organization with username "ana"
            // gives "Bonjour ana", and two blank fields give an empty title. "Administration"
            // appears only while no overview exists.
            val title = overview?.let { admin ->
                listOfNotNull(
                    admin.organizationName.takeUnless { it.isBlank() },
                    admin.username.takeUnless { it.isBlank() }?.let { "Bonjour $it" }
                ).joinToString(" · ")
            } ?: "Administration"
            AdminHeader("NORDEZA FILE ADMIN", title)
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(if (compact) 10.dp else 16.dp),
                verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp)
            ) {
                // Each …Item call returns a function, which is applied here to the current item
                // scope.
                item { RefreshBarItem(loadingState, refreshingState, savedAtState, fromCacheState, serverReachableState, refreshState)(this) }
                // The offline banner appears only when the last successful result came from the
                // cache.
                if (fromCache) item { OfflineBannerItem(savedAtState, refreshErrorState, serverReachableState)(this) }
                if (loading) item { AdminSkeletonCard() }
                // This banner can appear above a previously loaded overview, because a failure
                // does not clear it.
                if (error != null) item { ErrorBannerItem(errorState, refreshState)(this) }
                overview?.let { admin ->
                    if (admin.sessionsToReconnect > 0) item { SessionsBannerItem(admin)(this) }
                    item { ManagementCardItem(admin, onOpenTab, onOpenClaims, onOpenMenu)(this) }
                    item { Text("Actividad reciente", fontWeight = FontWeight.Bold, fontSize = 16.sp) }
                    if (admin.activities.isEmpty()) item { AdminEmptyState("Sin actividad", "Todavía no hay eventos registrados.") }
                    for (activity in admin.activities) {
                        // Keying by id keeps each card's identity across refreshes. LazyColumn
                        // requires these keys to be unique within the list.
                        item(key = activity.id) { ActivityCard(compact, activity) }
                    }
                    item { Spacer(Modifier.height(88.dp)) }
                }
            }
        }
    }
}

/**
 * Draws a fixed-height 96 dp card with a progress bar, shown only while the first load is pending.
 */
@Composable
private fun AdminSkeletonCard() {
    Card(Modifier.fillMaxWidth().height(96.dp), shape = RoundedCornerShape(16.dp)) {
        LinearProgressIndicator(Modifier.fillMaxWidth().padding(16.dp))
    }
}

@Composable
private fun ActivityCard(compact: Boolean, activity: AdminActivity) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Row(Modifier.padding(if (compact) 10.dp else 14.dp)) {
            Column(Modifier.weight(1f)) {
                Text("${activity.kind} · ${activity.platformCode}", fontWeight = FontWeight.SemiBold)
                // A null actor or time is dropped from the line, and if both are null the text is
                // empty.
                Text(listOfNotNull(activity.actor, activity.at?.let(::adminExactDateTime)).joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            // The amount always goes through formatXof, whatever the activity kind is.
            Text(formatXof(activity.amount), fontWeight = FontWeight.Bold)
        }
    }
}
