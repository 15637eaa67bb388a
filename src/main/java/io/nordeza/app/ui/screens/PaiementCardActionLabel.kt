/*
 * Renders the action text shown inside a payment card's row, chosen from the item's action label.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PaiementCardActionLabel(
    private val item: PaiementItem,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Only an exact match on "Repayer" gets the retry text; any other label shows the
        // confirm-only text.
        Text(
            if (item.actionLabel == "Repayer") {
                "🔄 Repayer"
            } else {
                "✅ Confirmer seulement"
            },
        )
    }
}
