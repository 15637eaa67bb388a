/*
 * Builds a click handler that selects the row and prefills the amount with the received amount, or
 * the requested one when that is null.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableState

internal fun SelectDepositAction(row: AdminDeposit, selected: MutableState<AdminDeposit?>, amountText: MutableState<String>): () -> Unit = {
    selected.value = row
    amountText.value = (row.receivedAmount ?: row.requestedAmount).toString()
}
