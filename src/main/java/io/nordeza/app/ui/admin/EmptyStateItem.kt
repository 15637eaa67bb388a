/*
 * Shows the empty-state message, with a ready-payments title and hint when the filter is READY and
 * a generic pair for every other filter.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun EmptyStateItem(filter: MutableState<DepositFilter>) {
    AdminEmptyState(
        if (filter.value == DepositFilter.READY) "Aucun paiement prêt" else "Aucune demande ici",
        if (filter.value == DepositFilter.READY) {
            "Les paiements rapprochés apparaîtront automatiquement"
        } else {
            "Changez de filtre ou actualisez"
        },
    )
}
