/*
 * Leaves selection mode as a no-argument callback, switching the mode off and emptying the
 * selected ids.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableState

class AdminWithdrawalsLeaveSelection(
    private val selectionMode: MutableState<Boolean>,
    private val selectedIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        selectionMode.value = false
        selectedIds.value = emptySet()
    }
}
