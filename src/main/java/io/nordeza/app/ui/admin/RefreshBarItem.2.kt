package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** Barre d'actualisation : le rappel mémorisé incrémente le compteur de rafraîchissement. */
internal class RefreshBarItem(
    private val loadingState: MutableState<Boolean>,
    private val refreshingState: MutableState<Boolean>,
    private val savedAtState: MutableState<Long>,
    private val fromCacheState: MutableState<Boolean>,
    private val serverReachableState: MutableState<Boolean>,
    private val refreshState: MutableIntState,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, index: Int) {
        // Skips when bit 0x01 of index is clear, 0x10 is set and the composer allows it, so the
        // bar emitted last time stays as is.
        if (index and 0x11 == 0x10 && composer.skipping) {
            return composer.skipToGroupEnd()
        }
        if (isTraceInProgress()) {
            traceEventStart(1993121038, index, -1, "io.nordeza.app.ui.admin.AdminHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AdminHomeScreen.kt:99)")
        }
        composer.startReplaceGroup(-70778926)
        var onRetry = composer.rememberedValue()
        // The retry lambda is built only on the first composition and reused afterwards. Each tap
        // adds one to the refresh counter, so 3 becomes 4.
        if (onRetry === Composer.Empty) {
            onRetry = { refreshState.intValue = refreshState.intValue + 1 }
            composer.updateRememberedValue(onRetry)
        }
        composer.endReplaceGroup()
        // Refreshing also counts as loading. A savedAt of 0 or less is passed on as null.
        @Suppress("UNCHECKED_CAST")
        AdminRefreshBar(
            loading = loadingState.value || refreshingState.value,
            savedAt = savedAtState.value.takeIf { it > 0L },
            fromCache = fromCacheState.value,
            serverReachable = serverReachableState.value,
            onRetry = onRetry as () -> Unit,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
