/*
 * Immutable record of one received SMS; handler username and time default to null, other nullable
 * fields must be passed.
 */
package io.nordeza.app.ui.screens

data class SmsItem(
    val id: String,
    val sender: String,
    val body: String,
    val phone: String?,
    val amount: String?,
    val receivedAt: String,
    val platformName: String?,
    val handledStatus: String?,
    val handledByUsername: String? = null,
    val handledAt: String? = null,
)
