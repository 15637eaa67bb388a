/*
 * Holds one awaited request as an immutable, module-internal value; paidAmount and smsAmount may
 * be null.
 */
package io.nordeza.app.ui.screens

internal data class AwaitingItem(
    val id: String,
    val requestNumber: String,
    val phone: String,
    val platformCode: String,
    val requestedAmount: Long,
    val paidAmount: Long?,
    val notifiedAt: String,
    val smsMatched: Boolean,
    val smsAmount: Long?,
)
