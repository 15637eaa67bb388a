/*
 * Wraps one AdminInlineButton labelled "Retour au menu", with primary set to false, whose click
 * runs the onBack callback given at construction.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AdminUpdateBackButton(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AdminInlineButton(onClick = onBack, text = "Retour au menu", primary = false)
    }
}
