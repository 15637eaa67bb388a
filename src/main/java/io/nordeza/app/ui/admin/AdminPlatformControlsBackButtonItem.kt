/*
 * Renders a non-primary inline button, labelled for returning to the menu, that calls onBack when
 * tapped.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AdminPlatformControlsBackButtonItem(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AdminInlineButton(text = "Retour au menu", primary = false, onClick = onBack)
    }
}
