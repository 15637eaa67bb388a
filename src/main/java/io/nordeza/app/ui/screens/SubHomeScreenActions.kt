/*
 * Renders two icon buttons for a top bar. Refresh only increments the shared refreshTick counter,
 * so anything reading that state recomposes. Logout passes control straight to the caller's
 * onLogout callback.
 */
package io.nordeza.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SubHomeScreenActions(refreshTick: MutableState<Int>, onLogout: () -> Unit) {
    // The counter's value means nothing in itself; only the change matters.
    // collectDashboardLatestSms and toggleSubscription bump a tick the same way.
    IconButton(onClick = { refreshTick.value++ }) {
        Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = MaterialTheme.colorScheme.onSurface)
    }
    IconButton(onClick = onLogout) {
        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Logout", tint = MaterialTheme.colorScheme.onSurface)
    }
}
