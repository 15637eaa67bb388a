package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class AllPlatformChipItem(
    private val platformState: androidx.compose.runtime.MutableState<String>,
    private val rowsState: androidx.compose.runtime.MutableState<List<AdminWithdrawal>>,
    private val selectionModeState: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedIdsState: androidx.compose.runtime.MutableState<Set<String>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // An empty platform code means all platforms are shown.
        val selected = platformState.value.isEmpty()
        // Remembered without keys; this is enough because the lambda reads platformState when
        // clicked.
        val click = remember {
            {
                // When already on all platforms, a click keeps the current rows and selection.
                if (platformState.value.isNotEmpty()) {
                    platformState.value = ""
                    rowsState.value = emptyList()
                    AdminWithdrawalsLeaveSelection(selectionModeState, selectedIdsState)()
                }
                Unit
            }
        }
        PlatformChip(
            label = "Toutes",
            selected = selected,
            onClick = click,
        )
    }
}
