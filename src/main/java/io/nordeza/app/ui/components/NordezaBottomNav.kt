/*
 * Bottom navigation for the native sub screens. Each entry pairs a route with a label and an icon,
 * and the caller's current route marks the selected entry. Routing itself is left to the
 * onNavigate callback.
 */
package io.nordeza.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Bottom bar of the native sub screens. Tapping the current entry does nothing.
 */
@Composable
fun NordezaBottomNav(current: String, onNavigate: (String) -> Unit) {
    NavigationBar {
        // Callers must pass one of these exact routes as current, such as sub/messages, or no
        // entry is shown as selected.
        listOf(
            Triple("sub", "Accueil", Icons.Default.Home),
            Triple("sub/files", "Fichiers", Icons.Default.Description),
            Triple("sub/messages", "Messages", Icons.Default.Email),
            Triple("sub/notifications", "Notifications", Icons.Default.Notifications),
        ).forEach { (route, label, icon) ->
            NavigationBarItem(
                selected = route == current,
                onClick = { if (route != current) onNavigate(route) },
                icon = { Icon(icon, null) },
                label = { Text(label) },
            )
        }
    }
}
