/*
 * Holds one feed entry as an immutable value, with equality, hashing and copy generated from every
 * constructor field.
 */
package io.nordeza.app.ui.admin

/**
 * The first twelve parameters are required; the rest default to null, false or an empty media
 * list, so callers can name only those they set.
 */
data class AdminFeedItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val detail: String?,
    val amount: Int?,
    val status: String,
    val actor: String,
    val at: String,
    val platformCode: String,
    val sourceType: String,
    val phone: String?,
    val actionable: Boolean,
    val externalId: String? = null,
    val accountNumber: String? = null,
    val network: String? = null,
    val media: List<AdminMediaRef> = emptyList(),
    val recognizedPayment: Boolean = false,
    val paymentTemplateName: String? = null,
    val paymentReference: String? = null,
    val clientName: String? = null,
    val transactionId: String? = null,
    val customerId: String? = null,
    val validationText: String? = null,
    val validationTone: String? = null,
    val validationAt: String? = null,
    val validationDelayMinutes: Int? = null,
    val validatorLabel: String? = null,
)
