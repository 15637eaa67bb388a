/*
 * Lays out a horizontally scrolling row of chips 8 dp apart, one per DepositFilter entry, all
 * sharing one filter state, so exactly one chip shows selected.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

@Composable
internal fun FilterRow(filter: MutableState<DepositFilter>) {
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // One chip per deposit filter option.
        for (option in DepositFilter.entries) {
            // Items carry no key, so they are identified by position.
            item {
                FilterChipItem(option, filter)
            }
        }
    }
}
