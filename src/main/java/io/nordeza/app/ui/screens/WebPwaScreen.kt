package io.nordeza.app.ui.screens

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.foundation.layout.Arrangement
import io.nordeza.app.data.AdminSecureCache
import io.nordeza.app.data.NordezaPrefs
import kotlinx.coroutines.launch

/** The web PWA on server + path, loaded with the session token. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebPwaScreen(path: String, onLogout: () -> Unit, onNative: (() -> Unit)? = null) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            onNative?.let { TextButton(onClick = it) { Text("Accueil natif") } }
            TextButton(onClick = {
                scope.launch {
                    NordezaPrefs.clear(context)
                    AdminSecureCache.clear(context)
                    onLogout()
                }
            }) { Text("Déconnexion") }
        }
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient = WebViewClient()
                    val token = NordezaPrefs.getToken(ctx).orEmpty()
                    loadUrl(NordezaPrefs.getServer(ctx).trimEnd('/') + path, mapOf("Authorization" to "Bearer $token"))
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
