/*
 * Immutable batch summary holding done, pending and failed counts beside total and totalAmount.
 */
package io.nordeza.app.ui.screens

data class BatchSummary(
    val batchId: String,
    val createdAt: String,
    val total: Int,
    val done: Int,
    val pending: Int,
    val failed: Int,
    val totalAmount: Long,
)
