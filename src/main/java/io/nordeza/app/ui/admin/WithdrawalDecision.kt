/*
 * Pairs one action string with the withdrawal rows it covers.
 */
package io.nordeza.app.ui.admin

data class WithdrawalDecision(
    val action: String,
    val rows: List<AdminWithdrawal>
)
