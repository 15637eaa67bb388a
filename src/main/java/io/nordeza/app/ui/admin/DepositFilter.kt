/*
 * Lists the deposit filter choices, each with its French display label.
 */
package io.nordeza.app.ui.admin

internal enum class DepositFilter(val label: String) {
    READY("Prêts à valider"),
    WAITING("En attente"),
    APPROVED("Approuvés"),
    ALL("Tous")
}
