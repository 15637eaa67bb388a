/*
 * Shows the offline banner from the saved-data timestamp and the server-reachability flag, both
 * held in shared state.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Bannière hors-ligne indiquant la date des données enregistrées. */
internal class AdminOnePayOfflineItem(
    private val savedAt: MutableState<Long>,
    private val serverReachable: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading .value during composition makes the banner recompose when either state changes;
        // the refresh error text is fixed.
        OfflineBanner(
            savedAt = savedAt.value,
            refreshError = "Actualisation indisponible",
            serverReachable = serverReachable.value,
        )
    }
}
