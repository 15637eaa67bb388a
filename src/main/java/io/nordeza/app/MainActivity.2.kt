package io.nordeza.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import io.nordeza.app.data.AdminSecureCache
import io.nordeza.app.data.NordezaPrefs
import io.nordeza.app.data.NordezaSessionEvents
import io.nordeza.app.ui.admin.AdminAppScreen
import io.nordeza.app.ui.screens.FilesScreen
import io.nordeza.app.ui.screens.LoginScreen
import io.nordeza.app.ui.screens.MessagesScreen
import io.nordeza.app.ui.screens.NotificationsScreen
import io.nordeza.app.ui.screens.SubAwaitingSmsScreen
import io.nordeza.app.ui.screens.SubBatchDetailScreen
import io.nordeza.app.ui.screens.SubBatchHistoryScreen
import io.nordeza.app.ui.screens.SubHomeScreen
import io.nordeza.app.ui.screens.SubPaiementsScreen
import io.nordeza.app.ui.screens.SubRetraitScreen
import io.nordeza.app.ui.screens.WebPwaScreen

import kotlinx.coroutines.launch

@Composable
fun AppNav(darkMode: Boolean, onDarkModeChange: (Boolean) -> Unit) {
    val context = LocalContext.current
    val nav = rememberNavController()
    var start by remember { mutableStateOf<String?>(null) }

    // Chemin PWA ouvert par la WebView admin
    var currentWebPath by remember { mutableStateOf("/admin") }
    val scope = rememberCoroutineScope()

    // Session expirée → cache admin vidé + retour login
    LaunchedEffect(Unit) {
        // Collects for as long as AppNav stays composed. popUpTo(0) empties the whole back stack,
        // so Back cannot return to a screen from the expired session.
        NordezaSessionEvents.expired.collect {
            AdminSecureCache.clear(context)
            nav.navigate("login") { popUpTo(0) }
        }
    }

    LaunchedEffect(Unit) {
        val token = NordezaPrefs.getToken(context)
        val role = NordezaPrefs.getRole(context)
        // A null or empty token means login. With a token, any role other than "ADMIN", including
        // null, starts on the WebView PWA and not on the native "sub" screen.
        start = if (token.isNullOrEmpty()) "login" else if (role == "ADMIN") "admin" else "webpwa"
    }

    // start stays null until the stored token and role have been read, so nothing is composed
    // until then. NavHost is therefore only created with the real start destination, never with a
    // placeholder.
    val startDest = start ?: return

    NavHost(navController = nav, startDestination = startDest) {
        composable("login") {
            LoginScreen(onLoggedIn = { role ->
                nav.navigate(if (role == "ADMIN") "admin" else "webpwa") { popUpTo("login") { inclusive = true } }
            })
        }

        // Sub pages NATIVES Compose.
        composable("sub") {
            SubHomeScreen(
                onLogout = {
                    scope.launch {
                        // Clearing runs inside the coroutine before navigating, so the stored
                        // credentials are gone by the time the login screen appears.
                        NordezaPrefs.clear(context)
                        nav.navigate("login") { popUpTo(0) }
                    }
                },
                onNav = { route -> nav.navigate(route) },
            )
        }
        composable("sub/files") {
            FilesScreen(
                onBack = { nav.navigate("sub") { popUpTo("sub") { inclusive = true } } },
                onNav = { route -> nav.navigate(route) { popUpTo("sub") { inclusive = false } } },
            )
        }
        composable("sub/messages") {
            MessagesScreen(
                onBack = { nav.navigate("sub") { popUpTo("sub") { inclusive = true } } },
                onNav = { route -> nav.navigate(route) { popUpTo("sub") { inclusive = false } } },
            )
        }
        composable("sub/notifications") {
            NotificationsScreen(
                onBack = { nav.navigate("sub") { popUpTo("sub") { inclusive = true } } },
                onNav = { route -> nav.navigate(route) { popUpTo("sub") { inclusive = false } } },
            )
        }

        // Admin : Compose natif (thème Material3 + mode sombre), bascule vers la WebView via onFallbackToWeb.
        composable("admin") {
            AdminAppScreen(
                onLogout = {
                    scope.launch {
                        NordezaPrefs.clear(context)
                        AdminSecureCache.clear(context)
                        nav.navigate("login") { popUpTo(0) }
                    }
                },
                dark = darkMode,
                onToggleTheme = onDarkModeChange,
                onFallbackToWeb = { path ->
                    currentWebPath = path
                    nav.navigate("admin-web")
                },
            )
        }
        // Fallback WebView admin
        composable("admin-web") {
            WebPwaScreen(
                path = currentWebPath,
                onLogout = {
                    nav.navigate("login") { popUpTo(0) }
                },
            )
        }

        // Lots de fichiers : historique + détail
        composable("sub/batches") {
            SubBatchHistoryScreen(
                onBack = { nav.navigate("sub") { popUpTo("sub") { inclusive = true } } },
                onOpenBatch = { id -> nav.navigate("sub/batches/$id") },
            )
        }
        composable("sub/batches/{batchId}") { backStack ->
            val id = backStack.arguments?.getString("batchId") ?: ""
            SubBatchDetailScreen(id, onBack = { nav.navigate("sub/batches") { popUpTo("sub/batches") { inclusive = true } } })
        }

        composable("sub/awaiting-sms") {
            SubAwaitingSmsScreen(onBack = { nav.navigate("sub") { popUpTo("sub") { inclusive = true } } })
        }
        composable("sub/retrait") {
            SubRetraitScreen(onBack = { nav.navigate("sub") { popUpTo("sub") { inclusive = true } } })
        }
        composable("sub/paiements") {
            SubPaiementsScreen(onBack = { nav.navigate("sub") { popUpTo("sub") { inclusive = true } } })
        }
        composable("webpwa") {
            WebPwaScreen(
                path = "/sub",
                onLogout = {
                    nav.navigate("login") { popUpTo(0) }
                },
            )
        }
        // Alias : l'ancienne home native reste accessible
        composable("sub-native") {
            SubHomeScreen(
                onLogout = { scope.launch { NordezaPrefs.clear(context); nav.navigate("login") { popUpTo(0) } } },
                onNav = { route -> nav.navigate(route) },
            )
        }
    }
}
