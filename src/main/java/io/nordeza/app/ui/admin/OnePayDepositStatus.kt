/*
 * Pairs each deposit status with the uppercase code in api and a French display label.
 */
package io.nordeza.app.ui.admin

internal enum class OnePayDepositStatus(val api: String, val label: String) {
    ALL("ALL", "Toutes"),
    APPROVED("APPROVED", "Approuvées"),
    PENDING("PENDING", "En attente"),
    REJECTED("REJECTED", "Rejetées"),
    GONE("GONE", "Disparues")
}
