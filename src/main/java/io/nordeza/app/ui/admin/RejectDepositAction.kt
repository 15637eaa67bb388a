/*
 * Builds a click handler that marks this row as pending rejection.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableState

internal fun RejectDepositAction(row: AdminDeposit, rejectSelected: MutableState<AdminDeposit?>): () -> Unit = {
    rejectSelected.value = row
}
