/*
 * Adds an empty-list placeholder to a lazy list. Its title depends on which withdrawal view is
 * active in shared state.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AdminWithdrawalEmptyState(
    private val view: MutableState<WithdrawalView>) {
    @Composable
    fun LazyItemScope.Content() {
        // The history view reads "Aucun historique". Every other view reads "Tout est traité". The
        // subtitle is the same in both cases.
        AdminEmptyState(
            if (view.value == WithdrawalView.HISTORY) "Aucun historique" else "Tout est traité",
            "Aucun retrait dans ce filtre",
        )
    }
}
