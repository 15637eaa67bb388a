/*
 * Renders the list item at index i as a BatchCard that passes its batchId to openBatch when
 * clicked.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class BatchItemContent(
    private val items: List<BatchSummary>,
    private val openBatch: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // i must lie within the bounds of items.
        val summary = items[i]
        BatchCard(
            b = summary,
            onClick = { openBatch(summary.batchId) },
        )
    }
}
