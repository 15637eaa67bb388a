/*
 * Adds this row's id to the shared selection set when checked and removes it when unchecked.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableState

internal class AdminWithdrawalSelectAction(
    private val row: AdminWithdrawal,
    private val selectedIds: MutableState<Set<String>>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // A new set is assigned each time, which changes the state value. Repeated checks have no
        // effect.
        selectedIds.value = if (checked) selectedIds.value + row.id else selectedIds.value - row.id
    }
}
