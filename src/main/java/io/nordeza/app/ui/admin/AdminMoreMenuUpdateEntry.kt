/*
 * Shows a single AdminMenuEntryCard with the SystemUpdate icon, a title and subtitle about
 * updating the application, the SUCCESS tone, and onUpdate passed as its last argument.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.runtime.Composable

internal class AdminMoreMenuUpdateEntry(
    private val onUpdate: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AdminMenuEntryCard(Icons.Default.SystemUpdate, "Mettre à jour l'application", "Installer la nouvelle version sans quitter l'application", AdminTone.SUCCESS, onUpdate)
    }
}
