/*
 * Immutable data class for one deposit request, holding the requested amount and an optional
 * received amount, plus proof and verification flags.
 */
package io.nordeza.app.ui.admin

data class AdminDeposit(
    val id: String,
    val requestNumber: String,
    val userIdentifier: String?,
    val phone: String,
    val requestedAmount: Int,
    val receivedAmount: Int?,
    val network: String?,
    val status: String,
    val hasPaymentProof: Boolean,
    val managementVerified: Boolean,
    val managementVerificationError: String?,
    val createdAt: String,
    val platformCode: String,
    val platformName: String,
    val media: List<AdminMediaRef> = emptyList(),
)
