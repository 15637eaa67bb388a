/*
 * Renders a labelled row with one AdminWorkspaceButton per WithdrawalView entry, each marked
 * selected when it equals viewState. Choosing a different view stores it, empties rowsState,
 * resets filterState to WithdrawalFilter.ALL and invokes AdminWithdrawalsLeaveSelection. The list,
 * filter and selection therefore restart together for the new view, while the row order follows
 * the enum's declaration order.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class WithdrawalViewItem(
    private val viewState: MutableState<WithdrawalView>,
    private val rowsState: MutableState<List<AdminWithdrawal>>,
    private val filterState: MutableState<WithdrawalFilter>,
    private val selectionModeState: MutableState<Boolean>,
    private val selectedIdsState: MutableState<Set<String>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            SectionEyebrow("ÉTAT DES RETRAITS")
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each pass remembers its click lambda keyed on item, so every button keeps its
                // own handler across recompositions; with three entries, three separate lambdas
                // are held.
                WithdrawalView.entries.forEach { item ->
                    val click = remember(item) {
                        {
                            // Selecting the view that is already active does nothing, so its rows,
                            // filter and selection are kept.
                            if (viewState.value != item) {
                                viewState.value = item
                                rowsState.value = emptyList()
                                filterState.value = WithdrawalFilter.ALL
                                AdminWithdrawalsLeaveSelection(selectionModeState, selectedIdsState)()
                            }
                        }
                    }
                    AdminWorkspaceButton(
                        label = item.label,
                        selected = viewState.value == item,
                        modifier = Modifier.weight(1f),
                        onClick = click,
                    ) {
                        WithdrawalViewIcon(item)
                    }
                }
            }
        }
    }
}
