/*
 * Shows a single AdminMenuEntryCard built from the Settings icon, the "Affichage" title, a
 * subtitle and the NEUTRAL tone, with onSettings passed as its last argument.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable

/** Entrée "Affichage" du menu. */
internal class AdminMoreMenuSettingsEntry(val onSettings: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AdminMenuEntryCard(Icons.Default.Settings, "Affichage", "Mode sombre et densité d'affichage", AdminTone.NEUTRAL, onSettings)
    }
}
