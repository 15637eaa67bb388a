/*
 * A per-item function that returns null for every batch item it receives.
 */
package io.nordeza.app.ui.screens

private object SubBatchItemsNullKey : (BatchItem) -> Any? {
    override fun invoke(item: BatchItem): Any? = null
}
