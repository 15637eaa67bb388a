package io.nordeza.app.ui.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
private fun RefreshBarItem(refreshing: MutableState<Boolean>, lastUpdatedAt: MutableState<Long?>, fromCache: MutableState<Boolean>, serverReachable: MutableState<Boolean>, refresh: MutableIntState) {
    // The bar's action only increments the shared refresh counter.
    AdminRefreshBar(
        refreshing.value, lastUpdatedAt.value, fromCache.value, serverReachable.value,
        { refresh.intValue += 1 },
    )
}
