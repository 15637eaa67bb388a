/*
 * Shows the offline banner as a lazy list item, reading the save time, the refresh error and
 * server reachability from MutableState holders.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Bannière hors ligne : date de sauvegarde, erreur de rafraîchissement et joignabilité du serveur. */
internal class OfflineBannerItem(
    private val savedAtState: MutableState<Long>,
    private val refreshErrorState: MutableState<String?>,
    private val serverReachableState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading each value during composition subscribes this item, so a change to any of the
        // three states recomposes the banner.
        OfflineBanner(
            savedAt = savedAtState.value,
            refreshError = refreshErrorState.value,
            serverReachable = serverReachableState.value,
        )
    }
}

/**
 * Shows the same banner with a fixed refresh error message instead of an error state.
 */
@Composable
private fun LazyItemScope.OfflineBannerItem(
  savedAt: MutableState<Long>,
  serverReachable: MutableState<Boolean>,
) {
  OfflineBanner(
    savedAt = savedAt.value,
    refreshError = "Actualisation indisponible",
    serverReachable = serverReachable.value,
  )
}
