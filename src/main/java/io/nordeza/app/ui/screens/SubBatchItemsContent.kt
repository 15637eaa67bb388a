/*
 * Draws the batch item at a lazy-list index as a TransactionRow.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class SubBatchItemsContent(
    private val items: List<BatchItem>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the bounds of items throws.
        val item = items[index]
        TransactionRow(t = item)
    }
}
