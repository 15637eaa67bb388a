/*
 * Wraps one AdminInlineButton labelled "Retour", with primary set to false, whose click runs the
 * onBack callback passed to the constructor.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Bouton de retour de l'écran d'affichage. */
internal class AdminSettingsBackButton(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AdminInlineButton(onClick = onBack, text = "Retour", primary = false)
    }
}
