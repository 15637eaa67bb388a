/*
 * Wraps this one withdrawal row and an action string into a pending decision held in shared state.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableState

internal class AdminWithdrawalDecisionAction(
    private val row: AdminWithdrawal,
    private val decision: MutableState<WithdrawalDecision?>) : (String) -> Unit {
    override fun invoke(action: String) {
        decision.value = WithdrawalDecision(action, listOf(row))
    }
}
