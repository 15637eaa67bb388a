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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Backup
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Sync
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
import kotlin.collections.listOfNotNull
import kotlinx.coroutines.delay

@Composable
fun AdminHomeScreen(
    modifier: Modifier,
    compact: Boolean,
    onNavigate: (AdminTab) -> Unit,
    onOpenClaims: () -> Unit,
    onOpenMenu: () -> Unit
) {
    val context = LocalContext.current
    // Remembered so the repository is built once per composition, not on every recomposition.
    val repository = remember { AdminRepository(context) }
    var overview by remember { mutableStateOf<AdminOverview?>(null) }
    var fromCache by remember { mutableStateOf(false) }
    var serverReachable by remember { mutableStateOf(true) }
    var savedAt by remember { mutableStateOf(0L) }
    var refreshError by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var refreshing by remember { mutableStateOf(false) }
    var refresh by remember { mutableIntStateOf(0) }
    // Keyed on refresh, so each increment cancels any load still running and starts a new one.
    // Manual and timed refreshes share this one path.
    LaunchedEffect(refresh) {
        // The skeleton shows only before the first overview arrives. Later loads set refreshing
        // instead, so the old data stays on screen.
        loading = overview == null; refreshing = overview != null; val result = repository.overview()
        result.onSuccess {
            overview = it.json.toAdminOverview()
            fromCache = it.fromCache
            serverReachable = it.serverReachable
            savedAt = it.savedAt
            refreshError = it.refreshError
            error = null
        }.onFailure { error = it.message }
        loading = false; refreshing = false
    }
    // Refresco silencioso cada 20 s.
    LaunchedEffect(Unit) {
        while (true) {
            // If a load takes longer than 20 s, this tick cancels it and it starts over.
            delay(20_000)
            refresh += 1
        }
    }
    // The indicator covers both the first load and later refreshes.
    AdminPullToRefresh(refreshing = loading || refreshing, onRefresh = { refresh++ }, modifier = modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // Non-blank parts are joined, e.g. organization "Org" and user "x" give "Org · Bonjour
            // x". If both are blank the title is an empty string. "Administration" appears only
            // while no overview exists.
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
                item {
                    LoadingStatus(loading, refreshing, savedAt, fromCache, serverReachable) {
                        refresh++
                    }
                }
                // The notice appears only when the data came from the cache.
                if (fromCache) {
                    item { CacheNotice(savedAt, refreshError, serverReachable) }
                }
                if (loading) item { AdminSkeletonCard() }
                // error is a delegated property and cannot be smart-cast, hence orEmpty().
                if (error != null) item { AdminErrorCard(error.orEmpty()) { refresh++ } }
                overview?.let { admin ->
                    if (admin.sessionsToReconnect > 0) {
                        item {
                            AdminNoticeCard(
                                icon = Icons.Rounded.Sync,
                                title = "API online · reconexión de clientes en curso",
                                body = "${admin.sessionsToReconnect} sesiones pueden reconectarse. La API está disponible y esto no bloquea el uso normal."
                            )
                        }
                    }
                    item { SectionTitle("Resumen") }
                    item {
                        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) { KpiCard("Usuarios", admin.usersCount.toString(), "cuentas activas", Modifier.weight(1f)); KpiCard("Almacenamiento", admin.storageLabel, "${admin.storagePct}%", Modifier.weight(1f)) }
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) { KpiCard("Carpetas", admin.foldersCount.toString(), "estructura", Modifier.weight(1f)); KpiCard("Transferencias", admin.activeTransfers.toString(), "activas", Modifier.weight(1f)) }
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) { QuickAction("Resumen", Icons.AutoMirrored.Rounded.ArrowForward, Modifier.weight(1f)) { onNavigate(AdminTab.Metrics) }; QuickAction("Logs", Icons.Rounded.History, Modifier.weight(1f)) { onNavigate(AdminTab.Logs) } }
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) { QuickAction("Respaldos", Icons.Rounded.Backup, Modifier.weight(1f)) { onNavigate(AdminTab.Backups) }; QuickAction("Usuarios", Icons.Rounded.Person, Modifier.weight(1f)) { onNavigate(AdminTab.Users) } }
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) { QuickAction("Reclamaciones", Icons.AutoMirrored.Rounded.ArrowForward, Modifier.weight(1f)) { onOpenClaims() }; QuickAction("Menú", Icons.Rounded.Menu, Modifier.weight(1f)) { onOpenMenu() } }
                        }
                    }
                    item { SectionTitle("Actividad reciente") }
                    if (admin.activities.isEmpty()) item { AdminNoticeCard("Sin actividad", "Todavía no hay eventos registrados.") }
                    for (activity in admin.activities) {
                        // Activity ids are item keys, so they must be unique within the list.
                        // LazyColumn rejects duplicate keys.
                        item(key = activity.id) { ActivityCard(compact, activity) }
                    }
                    item { Spacer(Modifier.height(88.dp)) }
                }
            }
        }
    }
}
