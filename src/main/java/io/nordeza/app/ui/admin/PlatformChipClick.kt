package io.nordeza.app.ui.admin

/**
 * Click handler for one platform chip. Re-clicking the current code is a no-op; otherwise rows and
 * selection are cleared.
 */
internal class PlatformChipClick(
    private val code: String,
    private val platformState: androidx.compose.runtime.MutableState<String>,
    private val rowsState: androidx.compose.runtime.MutableState<List<AdminWithdrawal>>,
    private val selectionModeState: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedIdsState: androidx.compose.runtime.MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke(): Unit =
        if (platformState.value != code) {
            platformState.value = code
            rowsState.value = emptyList()
            AdminWithdrawalsLeaveSelection(selectionModeState, selectedIdsState)()
        } else {
            Unit
        }
}
