package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Bouton « Retour au menu » de la liste des dépôts 1WIN. */
internal class AdminOnePayBackItem(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Never shown as active, so it keeps the plain style whatever menu is current.
        AdminInlineButton(text = "Retour au menu", primary = false, onClick = onBack)
    }
}
