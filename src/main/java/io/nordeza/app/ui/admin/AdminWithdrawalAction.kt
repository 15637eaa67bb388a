package io.nordeza.app.ui.admin

/**
 * Fonction pure qui décide l'action principale proposée sur une ligne de retrait :
 * « confirm » si le paiement est déjà parti (ou si une preuve existe sans reprise autorisée),
 * sinon « pay » ou « repay » selon l'état de reprise.
 */
fun adminWithdrawalPrimaryAction(
    paymentComplete: Boolean,
    proofAvailable: Boolean,
    retryApproved: Boolean,
    needsRepay: Boolean
): String = when {
    // Paiement déjà parti, ou preuve présente sans reprise autorisée → Confirmer uniquement.
    paymentComplete || (proofAvailable && !retryApproved) -> "confirm"
    // Ni reprise demandée ni reprise autorisée → premier paiement.
    !needsRepay && !retryApproved -> "pay"
    // Reprise demandée ou autorisée.
    else -> "repay"
}
