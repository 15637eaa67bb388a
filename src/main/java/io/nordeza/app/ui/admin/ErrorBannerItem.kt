/*
 * Renders an error banner in a lazy list from shared state: the text comes from the error state
 * and the retry action increments the shared refresh counter.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ErrorBannerItem(
    private val errorState: MutableState<String?>,
    private val refreshState: MutableIntState,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // A null error still shows the banner, with a generic message.
        val text = errorState.value ?: "Chargement impossible"
        // Each tap adds one to the counter.
        val onAction = { refreshState.intValue = refreshState.intValue + 1 }
        AdminBanner(
            text = text,
            tone = AdminTone.ERROR,
            actionLabel = "Réessayer",
            onAction = onAction,
        )
    }
}
