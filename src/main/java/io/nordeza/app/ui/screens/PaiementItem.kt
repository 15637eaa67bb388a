/*
 * Holds one payment request record: amount is a Long, while errorMsg, alertMessage and actionLabel
 * may be null.
 */
package io.nordeza.app.ui.screens

data class PaiementItem(
    val id: String,
    val requestNumber: String,
    val phone: String,
    val amount: Long,
    val network: String,
    val status: String,
    val platformCode: String,
    val errorMsg: String?,
    val createdAt: String,
    val traceText: String,
    val traceTone: String,
    val alertMessage: String?,
    val actionLabel: String?,
    val actionAllowed: Boolean,
    val robotRunning: Boolean
)
