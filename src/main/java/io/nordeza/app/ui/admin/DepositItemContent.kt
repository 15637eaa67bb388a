/*
 * Renders one deposit card for a lazy list row. It reads the deposit at the row index, looks up
 * its expanded and busy flags by id in the shared maps, and builds the card's callbacks. The
 * approve callback is given the shared selected and amount-text states. The reject callback exists
 * only in management mode and is given the reject-selected state.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

/** Carte d'une demande de dépôt dans la liste. */
internal class DepositItemContent(
    private val items: List<AdminDeposit>,
    private val compact: Boolean,
    private val source: String,
    private val expandedMap: SnapshotStateMap<String, Boolean>,
    private val busyMap: SnapshotStateMap<String, Boolean>,
    private val isManagement: Boolean,
    private val fromCacheState: MutableState<Boolean>,
    private val selectedState: MutableState<AdminDeposit?>,
    private val amountTextState: MutableState<String>,
    private val rejectSelectedState: MutableState<AdminDeposit?>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val deposit = items[i]
        val fromCache = fromCacheState.value
        // A missing id counts as false, so a deposit with no map entry shows collapsed and not
        // busy.
        val expanded = expandedMap[deposit.id] == true
        val busy = busyMap[deposit.id] == true
        // Keyed on the deposit, so each callback object is rebuilt only when that row's deposit
        // changes.
        val onExpand: () -> Unit = remember(deposit) { ToggleExpandedAction(expandedMap, deposit) }
        val onApprove: () -> Unit = remember(deposit) { SelectDepositAction(deposit, selectedState, amountTextState) }
        val onReject = if (isManagement) {
            remember(deposit) { RejectDepositAction(deposit, rejectSelectedState) }
        } else {
            null
        }

        DepositCard(deposit, compact, source, fromCache, expanded, busy, onExpand, onApprove, onReject)
    }
}
