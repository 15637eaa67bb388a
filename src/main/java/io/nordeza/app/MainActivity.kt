/*
 * Starts the app: it applies the saved interface preferences and theme, fills the native caches in
 * the background, then arms the alarms after checking notification permission. It hands the screen
 * to a Compose navigation graph whose start route depends on the stored token and role. The
 * dark-mode state is created here once, passed down through MainScreen to AppNav, and saved each
 * time it changes. A session-expiry event from anywhere clears the caches and returns to login
 * with an empty back stack.
 */
package io.nordeza.app

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import io.nordeza.app.data.AdminSecureCache
import io.nordeza.app.data.AdminUiPreferences
import io.nordeza.app.data.NativeCache
import io.nordeza.app.data.NordezaApi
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
import io.nordeza.app.ui.theme.NordezaTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * the result API requires. On grant it runs the same alarm setup as the pre-granted path in
     * configureNativeAlarms. On refusal it points the user to the system settings.
     */
    private val notificationPermission: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            NordezaAlarm.prepare(this)
            NordezaAlarm.confirmActivationOnce(this)
        } else {
            showNotificationSettings()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applique les réglages par défaut du redesign avant la lecture des préférences UI locales.
        AdminUiPreferences.applyRedesignDefaults(this)
        setTheme(R.style.Theme_NordezaApp)
        // Warm-up asynchrone hors du thread principal : ping du serveur puis mise en cache
        // des lots et des SMS en attente.
        lifecycleScope.launch(Dispatchers.IO) {
            // Each request has its own try, so a failed ping does not stop the cache fill. Errors
            // are dropped silently, and a cache is only written when its request succeeds.
            val api = NordezaApi(this@MainActivity)
            try { api.get("/api/native/ping") } catch (e: Exception) {}
            try { api.get("/api/native/sub/batches").onSuccess { NativeCache.setBatches(it.toString()) } } catch (e: Exception) {}
            try { api.get("/api/native/sub/awaiting-sms").onSuccess { NativeCache.setAwaitingSms(it.toString()) } } catch (e: Exception) {}
        }
        setContent {
            // remember keeps the state across recompositions. When no preference has been saved
            // yet (null), the app starts in light mode.
            val darkState = remember { mutableStateOf(AdminUiPreferences.darkMode(this@MainActivity) ?: false) }
            NordezaTheme(darkTheme = darkState.value) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    MainScreen(context = this@MainActivity, darkModeState = darkState)
                }
            }
        }
        // Runs after setContent, so a permission prompt appears over the content that is already
        // set.
        configureNativeAlarms()
        // Vérifie en arrière-plan les événements de transaction.
        lifecycleScope.launch(Dispatchers.IO) {
            // Tied to lifecycleScope, so this in-activity polling is cancelled when the activity
            // is destroyed.
            NordezaAlarm.pollTransactionEvents(this@MainActivity)
        }
    }

    private fun configureNativeAlarms() {
        NordezaAlarm.prepare(this)
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, or when it is
        // already granted, activation is confirmed right away. prepare has already run in both
        // cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            NordezaAlarm.confirmActivationOnce(this)
        }
    }

    private fun showNotificationSettings() {
        // The permission callback can arrive while the activity is finishing or destroyed, and a
        // dialog cannot be attached to it then.
        if (isFinishing || isDestroyed) return
        AlertDialog.Builder(this)
            .setTitle("Activer les alarmes NORDEZA")
            .setMessage(
                "Sans cette autorisation, NORDEZA ne peut pas sonner lorsque l'application est en arrière-plan. " +
                    "Autorisez les notifications, le son et la vibration dans les réglages Android.",
            )
            .setNegativeButton("Plus tard", null)
            .setPositiveButton("Ouvrir les réglages") { _, _ ->
                runCatching {
                    // runCatching swallows the failure if no settings screen can handle this
                    // intent, so the button then does nothing.
                    startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                            putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                            data = Uri.parse("package:$packageName")
                        },
                    )
                }
            }
            .show()
    }
}

/** Hosts the navigation and keeps the dark-mode choice across restarts. */
@Composable
fun MainScreen(context: Context, darkModeState: MutableState<Boolean>) {
    // Updating the state recomposes NordezaTheme in the activity with the new mode. Writing the
    // preference keeps the choice for the next launch.
    AppNav(darkMode = darkModeState.value, onDarkModeChange = {
        darkModeState.value = it
        AdminUiPreferences.setDarkMode(context, it)
    })
}

@Composable
fun AppNav(darkMode: Boolean, onDarkModeChange: (Boolean) -> Unit) {
    val context = LocalContext.current
    val nav = rememberNavController()
    // Stays null until the LaunchedEffect below has read the saved session. Until then nothing is
    // composed.
    var start by remember { mutableStateOf<String?>(null) }

    // Chemin PWA ouvert par la WebView admin
    var currentWebPath by remember { mutableStateOf("/admin") }
    val scope = rememberCoroutineScope()

    // Session expirée → cache admin vidé + retour login
    LaunchedEffect(Unit) {
        // Collects for as long as AppNav is composed. popUpTo(0) clears the whole back stack, so
        // back cannot reach a screen of the expired session. Stored prefs are not cleared here,
        // unlike in the logout handlers.
        NordezaSessionEvents.expired.collect {
            AdminSecureCache.clear(context)
            NativeCache.clearAll()
            nav.navigate("login") { popUpTo(0) }
        }
    }

    LaunchedEffect(Unit) {
        val token = NordezaPrefs.getToken(context)
        val role = NordezaPrefs.getRole(context)
        // Example: with no token or an empty one the start is "login" whatever the role. Token
        // "abc" with role "ADMIN" gives "admin". Token "abc" with any other role, null included,
        // gives "webpwa".
        start = if (token.isNullOrEmpty()) "login" else if (role == "ADMIN") "admin" else "webpwa"
    }

    // Returns early on the first composition; setting start triggers a recomposition that builds
    // the NavHost.
    val startDest = start ?: return

    NavHost(navController = nav, startDestination = startDest) {
        composable("login") {
            // Removing "login" from the stack means back from the home screen leaves the app
            // instead of returning to the form.
            LoginScreen(onLoggedIn = { role ->
                nav.navigate(if (role == "ADMIN") "admin" else "webpwa") { popUpTo("login") { inclusive = true } }
            })
        }

        // Sub pages NATIVES Compose.
        composable("sub") {
            SubHomeScreen(
                onLogout = {
                    scope.launch {
                        NordezaPrefs.clear(context)
                        nav.navigate("login") { popUpTo(0) }
                    }
                },
                onNav = { route -> nav.navigate(route) },
            )
        }
        // Back replaces the existing "sub" entry with a fresh one instead of stacking another.
        // onNav keeps "sub" at the base, and launchSingleTop avoids a duplicate of the target.
        composable("sub/files") {
            FilesScreen(
                onBack = { nav.navigate("sub") { popUpTo("sub") { inclusive = true } } },
                onNav = { route -> nav.navigate(route) { popUpTo("sub") { inclusive = false }; launchSingleTop = true } },
            )
        }
        composable("sub/messages") {
            MessagesScreen(
                onBack = { nav.navigate("sub") { popUpTo("sub") { inclusive = true } } },
                onNav = { route -> nav.navigate(route) { popUpTo("sub") { inclusive = false }; launchSingleTop = true } },
            )
        }
        composable("sub/notifications") {
            NotificationsScreen(
                onBack = { nav.navigate("sub") { popUpTo("sub") { inclusive = true } } },
                onNav = { route -> nav.navigate(route) { popUpTo("sub") { inclusive = false }; launchSingleTop = true } },
            )
        }

        // Admin : Compose natif (thème Material3 + mode sombre), bascule vers la WebView via onFallbackToWeb.
        composable("admin") {
            // This logout clears both prefs and the admin cache, while the sub logouts clear prefs
            // only. The fallback stores the path before navigating so that "admin-web" reads it.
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
            // path is whatever the last fallback stored, or "/admin" if none did. This logout
            // navigates only and clears no stored data.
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
        // A missing argument gives an empty id instead of a crash.
        composable("sub/batches/{batchId}") { backStack ->
            val id = backStack.arguments?.getString("batchId") ?: ""
            // Back pops the detail and the old history and places a fresh history screen.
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
            // The web home for non-admin users. onNative pushes the native sub home on top, so
            // back returns here.
            WebPwaScreen(
                path = "/sub",
                onNative = { nav.navigate("sub") },
                onLogout = {
                    nav.navigate("login") { popUpTo(0) }
                },
            )
        }
        // Alias : l'ancienne home native reste accessible
        composable("sub-native") {
            // Same wiring as "sub", reachable under a second route.
            SubHomeScreen(
                onLogout = { scope.launch { NordezaPrefs.clear(context); nav.navigate("login") { popUpTo(0) } } },
                onNav = { route -> nav.navigate(route) },
            )
        }
    }
}
