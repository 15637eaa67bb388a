/*
 * Draws one deposit filter option as a chip: selected while the shared state holds it, and
 * clicking stores it there.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun FilterChipItem(option: DepositFilter, filter: MutableState<DepositFilter>) {
    PlatformChip(
        label = option.label,
        selected = filter.value == option,
        onClick = {
            filter.value = option
        },
    )
}
