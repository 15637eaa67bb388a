/*
 * Opens or closes this row's details through a single shared expanded id.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableState

internal class AdminWithdrawalExpandAction(
    private val row: AdminWithdrawal,
    private val expandedId: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        // Tapping the open row clears the id. Tapping any other row makes it the only open one.
        expandedId.value = if (expandedId.value == row.id) null else row.id
    }
}
