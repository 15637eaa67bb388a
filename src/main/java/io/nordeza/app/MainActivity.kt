package io.nordeza.app

import android.Manifest
import android.app.AlertDialog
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import io.nordeza.app.data.AdminUiPreferences
import io.nordeza.app.data.NordezaApi
import io.nordeza.app.data.NativeCache
import io.nordeza.app.ui.theme.NordezaTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * This is a property initializer so the launcher is registered before the activity starts, as
     * the Activity Result API requires.
     */
    private val notificationPermission: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            NordezaAlarm.prepare(this)
            NordezaAlarm.confirmActivationOnce(this)
        } else {
            // On denial only the settings dialog is offered. Alarms stay prepared, but activation
            // is not confirmed.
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
            val api = NordezaApi(this@MainActivity)
            // Each call has its own try so a failed ping or batch fetch does not skip the later
            // cache updates. Failures are silently dropped.
            try { api.get("/api/native/ping") } catch (e: Exception) {}
            try { api.get("/api/native/sub/batches").onSuccess { NativeCache.setBatches(it.toString()) } } catch (e: Exception) {}
            try { api.get("/api/native/sub/awaiting-sms").onSuccess { NativeCache.setAwaitingSms(it.toString()) } } catch (e: Exception) {}
        }
        setContent {
            // An unset dark-mode preference means light theme. The state is passed down so the
            // screen can toggle it.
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
        configureNativeAlarms()
        // Vérifie en arrière-plan les événements de transaction.
        lifecycleScope.launch(Dispatchers.IO) {
            NordezaAlarm.pollTransactionEvents(this@MainActivity)
        }
    }

    private fun configureNativeAlarms() {
        NordezaAlarm.prepare(this)
        // Before Android 13, notifications need no runtime permission, so activation is confirmed
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            NordezaAlarm.confirmActivationOnce(this)
        }
    }

    private fun showNotificationSettings() {
        // The permission result can arrive while the activity is closing, and showing a dialog on
        // a finished activity would fail.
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
                    // runCatching keeps the app running if no activity handles the settings
                    // intent.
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
