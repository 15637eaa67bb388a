/*
 * Immutable value record of one activity entry, where only the timestamp is nullable.
 */
package io.nordeza.app.ui.admin

data class AdminActivity(
    val id: String,
    val kind: String,
    val amount: Int,
    val platformCode: String,
    val actor: String,
    val at: String?,
)
