/*
 * Click handler for one platform chip. When code differs from the current platform, it stores
 * code, empties the rows and invokes AdminWithdrawalsLeaveSelection; repeat taps do nothing.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableState

internal class PlatformChipClick(
    private val code: String,
    private val platformState: MutableState<String>,
    private val rowsState: MutableState<List<AdminWithdrawal>>,
    private val selectionModeState: MutableState<Boolean>,
    private val selectedIdsState: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        if (platformState.value != code) {
            platformState.value = code
            rowsState.value = emptyList()
            AdminWithdrawalsLeaveSelection(selectionModeState, selectedIdsState)()
        }
    }
}
