/*
 * Renders the "Toutes" chip. It is shown selected while the platform filter string is empty.
 * Tapping it from a specific platform resets that filter to empty, clears the loaded rows and
 * invokes AdminWithdrawalsLeaveSelection on the selection states.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AllPlatformChipItem(
    private val platformState: MutableState<String>,
    private val rowsState: MutableState<List<AdminWithdrawal>>,
    private val selectionModeState: MutableState<Boolean>,
    private val selectedIdsState: MutableState<Set<String>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val selected = platformState.value.isEmpty()
        val click = remember {
            {
                // Tapping the chip while it is already selected changes nothing, so the current
                // rows and selection are kept.
                if (platformState.value.isNotEmpty()) {
                    platformState.value = ""
                    rowsState.value = emptyList()
                    AdminWithdrawalsLeaveSelection(selectionModeState, selectedIdsState)()
                }
            }
        }
        PlatformChip(
            label = "Toutes",
            selected = selected,
            onClick = click,
        )
    }
}
