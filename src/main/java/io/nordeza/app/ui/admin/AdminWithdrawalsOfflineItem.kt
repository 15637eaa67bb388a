/*
 * Shows an offline banner with a fixed unavailable-refresh message, built from the saved timestamp
 * (possibly null) and the server-reachable flag. Both values are read from their states on each
 * composition.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AdminWithdrawalsOfflineItem(
    private val savedAtState: MutableState<Long?>,
    private val serverReachableState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        OfflineBanner(savedAtState.value, "Actualisation indisponible", serverReachableState.value)
    }
}
