package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Markunread
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import io.nordeza.app.data.AdminRepository
import io.nordeza.app.data.AdminUiPreferences
import io.nordeza.app.data.AppUpdateManager
import io.nordeza.app.data.AppUpdateState
import kotlinx.coroutines.launch

/** The admin console: drawer, bottom tabs and the state that AdminAppScreenContent renders. */
@Composable
fun AdminAppScreen(onLogout: () -> Unit, dark: Boolean, onToggleTheme: (Boolean) -> Unit, onFallbackToWeb: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repository = remember { AdminRepository(context) }
    val updateManager = remember { AppUpdateManager(context) }
    val actionRunner = remember { AdminActionRunner(scope) }
    val showActionResults = remember { mutableStateOf(false) }
    val updateState = remember { mutableStateOf<AppUpdateState>(AppUpdateState.Idle) }
    val tab = remember { mutableStateOf(AdminTab.HOME) }
    val morePage = remember { mutableStateOf(AdminMorePage.MENU) }
    val compact = remember { mutableStateOf(AdminUiPreferences.compact(context)) }
    val overview = remember { mutableStateOf<AdminOverview?>(null) }
    // Access, profile, balance and platforms come from the overview, reloaded on each tab change.
    LaunchedEffect(tab.value) { repository.overview().onSuccess { overview.value = it.json.toAdminOverview() } }
    val access = overview.value?.access
    // Back from Android's settings with the install permission granted: check again, so "Installer" is offered.
    LifecycleResumeEffect(Unit) {
        if (updateState.value is AppUpdateState.PermissionRequired && context.packageManager.canRequestPackageInstalls())
            verifierPuisInstaller({ updateState.value = it }, scope, updateManager, repository)
        onPauseOrDispose {}
    }
    val drawer = rememberDrawerState(DrawerValue.Closed)
    val openMenu: () -> Unit = { scope.launch { drawer.open() } }
    ModalNavigationDrawer(
        drawerState = drawer,
        drawerContent = {
            AdminNavigationDrawer(
                access ?: AdminAccess(),
                onTab = { tab.value = it; scope.launch { drawer.close() } },
                onPage = { tab.value = AdminTab.MORE; morePage.value = it; scope.launch { drawer.close() } },
            )
        },
    ) {
        CompositionLocalProvider(LocalAdminOpenMenu provides openMenu) {
            Scaffold(bottomBar = {
                val tabAccess = access ?: AdminAccess()
                NavigationBar {
                    for ((item, label, icon) in listOf(
                        Triple(AdminTab.HOME, "Accueil", Icons.Filled.Home),
                        Triple(AdminTab.DEPOSITS, "Dépôts", Icons.Filled.Payments),
                        Triple(AdminTab.WITHDRAWALS, "Retraits", Icons.Filled.SwapVert),
                        Triple(AdminTab.MESSAGES, "Messages", Icons.Filled.Markunread),
                        Triple(AdminTab.SEARCH, "Recherche", Icons.Filled.Search),
                        Triple(AdminTab.MORE, "Plus", Icons.Filled.Menu),
                    )) {
                        // Same gating as the drawer.
                        val shown = when (item) {
                            AdminTab.DEPOSITS -> tabAccess.allowManagement
                            AdminTab.WITHDRAWALS -> tabAccess.canUseWithdrawals
                            AdminTab.MESSAGES -> tabAccess.allowManagement || tabAccess.allow1Win
                            else -> true
                        }
                        if (shown) NavigationBarItem(
                            selected = tab.value == item,
                            onClick = { tab.value = item; if (item == AdminTab.MORE) morePage.value = AdminMorePage.MENU },
                            icon = { Icon(icon, contentDescription = null) },
                            label = { Text(label) },
                        )
                    }
                }
            }) { padding ->
                AdminAppScreenContent(
                    padding, actionRunner, showActionResults, updateState, tab, morePage, openMenu, access, onFallbackToWeb,
                    onLogout, repository, updateManager, dark, onToggleTheme, context, compact, overview, scope,
                )
            }
        }
    }
    if (showActionResults.value) {
        AlertDialog(
            onDismissRequest = { showActionResults.value = false },
            confirmButton = { TextButton(onClick = { showActionResults.value = false }) { Text("Fermer") } },
            title = { Text("Résultats") },
            text = { Column(Modifier.verticalScroll(rememberScrollState())) { actionRunner.results.forEach { Text(it) } } },
        )
    }
}
