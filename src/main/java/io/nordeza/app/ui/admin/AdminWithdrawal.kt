/*
 * Holds one withdrawal row as an admin sees it. It carries the request, recipient and amount
 * details, the payment, confirmation, retry and proof flags, and the job and trace texts.
 */
package io.nordeza.app.ui.admin

/**
 * paymentComplete, proofAvailable and retryApproved match the parameters of
 * adminWithdrawalPrimaryAction. media defaults to an empty list when it is omitted.
 */
data class AdminWithdrawal(
    val id: String,
    val requestNumber: String,
    val phone: String,
    val recipientName: String?,
    val amount: Int,
    val network: String?,
    val channel: String,
    val status: String,
    val actor: String,
    val paymentComplete: Boolean,
    val confirmationComplete: Boolean,
    val attempts: Int,
    val error: String?,
    val deviceLabel: String?,
    val jobStage: String?,
    val jobMessage: String?,
    val traceTexte: String?,
    val traceTon: String?,
    val traceTelephone: String?,
    val traceRaison: String?,
    val proofAvailable: Boolean,
    val retryApprovalRequired: Boolean,
    val retryApproved: Boolean,
    val selectable: Boolean,
    val createdAt: String,
    val updatedAt: String,
    val platformCode: String,
    /** Pièces jointes du retrait. */
    val media: List<AdminMediaRef> = emptyList()
)
