/*
 * Draws a refresh icon button in a row; a click passes scope, context and the shared batches,
 * loading and error states to refreshBatches.
 */
package io.nordeza.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

private class TopBarActionsContent(
    private val scope: CoroutineScope,
    private val context: Context,
    private val batches: MutableState<List<BatchSummary>>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The keys are only scope and context, so recompositions reuse this click lambda until one
        // of them changes; the three states stay as they were when the lambda was created.
        val onRefresh = remember(scope, context) { {
            refreshBatches(
                scope = scope,
                context = context,
                batches = batches,
                loading = loading,
                error = error,
            )
        } }
        IconButton(
            onClick = onRefresh,
            content = { Icon(Icons.Filled.Refresh, contentDescription = null) },
        )
    }
}
