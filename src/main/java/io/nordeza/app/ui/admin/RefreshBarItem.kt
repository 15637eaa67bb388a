/*
 * Holds two refresh-bar renderers with the same name. The private composable passes state straight
 * through. The class merges loading and refreshing into one busy flag and hides saved times that
 * are not positive. Both retry callbacks only increment the shared refresh counter.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Unlike the class below, this passes the nullable timestamp through unchanged.
 */
@Composable
private fun RefreshBarItem(refreshing: MutableState<Boolean>, lastUpdatedAt: MutableState<Long?>, fromCache: MutableState<Boolean>, serverReachable: MutableState<Boolean>, refresh: MutableIntState) {
    AdminRefreshBar(
        refreshing.value, lastUpdatedAt.value, fromCache.value, serverReachable.value,
        { refresh.intValue += 1 },
    )
}

/** Barre d'actualisation : le rappel incrémente le compteur de rafraîchissement. */
internal class RefreshBarItem(
    private val loadingState: MutableState<Boolean>,
    private val refreshingState: MutableState<Boolean>,
    private val savedAtState: MutableState<Long>,
    private val fromCacheState: MutableState<Boolean>,
    private val serverReachableState: MutableState<Boolean>,
    private val refreshState: MutableIntState,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Each tap adds one to the refresh counter, so 3 becomes 4.
        val onRetry = { refreshState.intValue = refreshState.intValue + 1 }
        AdminRefreshBar(
            loading = loadingState.value || refreshingState.value,
            savedAt = savedAtState.value.takeIf { it > 0L },
            fromCache = fromCacheState.value,
            serverReachable = serverReachableState.value,
            onRetry = onRetry,
        )
    }
}
