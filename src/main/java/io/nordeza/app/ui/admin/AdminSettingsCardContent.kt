/*
 * Lays out two SettingToggle rows, dark mode first and compact display second, with a divider in
 * the theme's surfaceVariant colour between them.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Holds no state of its own; both current values and their change callbacks come from the caller.
 */
internal class AdminSettingsCardContent(
    private val darkMode: Boolean,
    private val onDarkModeChange: (Boolean) -> Unit,
    private val compact: Boolean,
    private val onCompactChange: (Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        SettingToggle("Mode sombre", "Confort nocturne avec contraste renforcé", darkMode, onDarkModeChange)
        Divider(color = MaterialTheme.colorScheme.surfaceVariant)
        SettingToggle("Affichage compact", "Plus de transactions visibles à l'écran", compact, onCompactChange)
    }
}
