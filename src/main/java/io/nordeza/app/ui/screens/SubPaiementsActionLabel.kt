/*
 * Picks the action button's text: a processing label while actionBusy is true, otherwise the
 * item's own label, or a default when it has none.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.ActionLabel(item: PaiementItem, actionBusy: MutableState<Boolean>) {
    Text(
        if (actionBusy.value) "Traitement…" else item.actionLabel ?: "Continuer"
    )
}
