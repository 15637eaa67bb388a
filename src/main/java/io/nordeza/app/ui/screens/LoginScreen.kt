/*
 * Login form that saves the server address and calls NordezaApi.login with the trimmed e-mail and
 * the password. On success it stores the token and role, then hands the role to onLoggedIn. The
 * field values and the loading and error flags live in remembered state, and the request runs in
 * the composition's coroutine scope.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import io.nordeza.app.data.NordezaApi
import io.nordeza.app.data.NordezaPrefs
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(onLoggedIn: (String?) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Prefilled with the server address saved in NordezaPrefs.
    var server by remember { mutableStateOf(NordezaPrefs.getServer(context)) }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("NORDEZA", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(server, { server = it }, Modifier.fillMaxWidth(), label = { Text("Serveur") }, singleLine = true)
        OutlinedTextField(
            email, { email = it }, Modifier.fillMaxWidth(), label = { Text("E-mail") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        OutlinedTextField(
            password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Mot de passe") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                loading = true
                error = null
                scope.launch {
                    // login reads the server from the stored prefs.
                    NordezaPrefs.setServer(context, server.trim())
                    // Only the e-mail is trimmed; the password is sent exactly as typed.
                    NordezaApi(context).login(email.trim(), password)
                        .onSuccess {
                            // An empty role becomes null, so onLoggedIn gets null rather than an
                            // empty string.
                            val role = it.optString("role").ifEmpty { null }
                            // The session is saved before onLoggedIn is called.
                            NordezaPrefs.setSession(context, it.optString("token"), role)
                            onLoggedIn(role)
                        }
                        .onFailure { error = it.message }
                    // Runs after either success or failure and re-enables the button.
                    loading = false
                }
            },
            enabled = !loading,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (loading) "Connexion…" else "Se connecter") }
    }
}
