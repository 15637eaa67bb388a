/*
 * Renders a horizontal, 8 dp–spaced row of chips as one lazy-list item, with one chip for each
 * WithdrawalFilter entry. Tapping a chip writes its filter into the shared filterState. Each chip
 * is passed its label and whether the state currently equals that filter.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

internal class WithdrawalFilterItem(
    private val filterState: MutableState<WithdrawalFilter>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per filter option, each added as its own item.
            for (filter in WithdrawalFilter.entries) {
                item {
                    // Keying remember on filter keeps the same click lambda across recompositions,
                    // so the chip gets a new callback only if its filter changes.
                    val onClick = remember(filter) { { filterState.setFilter(filter) } }
                    PlatformChip(filter.label, filterState.value == filter, onClick)
                }
            }
        }
    }

    private fun MutableState<WithdrawalFilter>.setFilter(value: WithdrawalFilter) {
        this.value = value
    }
}
