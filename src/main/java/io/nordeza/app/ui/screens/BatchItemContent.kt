package io.nordeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class BatchItemContent(
    private val items: List<BatchSummary>,
    private val openBatch: (String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun LazyItemScope.invoke(i: Int) {
        val summary = items[i]
        BatchCard(
            summary = summary,
            onClick = { openBatch(summary.batchId) },
        )
    }
}
