/*
 * Holds one batch entry as an immutable, module-internal value whose fields are all non-null.
 */
package io.nordeza.app.ui.screens

internal data class BatchItem(
    val index: Int,
    val phone: String,
    val amount: Long,
    val network: String,
    val status: String,
    val message: String,
)
