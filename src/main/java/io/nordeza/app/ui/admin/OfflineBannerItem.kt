package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** Bannière hors ligne : date de sauvegarde, erreur de rafraîchissement et joignabilité du serveur. */
internal class OfflineBannerItem(
    private val savedAtState: MutableState<Long>,
    private val refreshErrorState: MutableState<String?>,
    private val serverReachableState: MutableState<Boolean>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, index: Int) {
        // This uses the same skip rule as the other items: with 0x10 set, 0x01 clear and skipping
        // allowed, the previous banner stays.
        if (index and 0x11 == 0x10 && composer.skipping) {
            return composer.skipToGroupEnd()
        }
        if (isTraceInProgress()) {
            traceEventStart(-1192535661, index, -1, "io.nordeza.app.ui.admin.AdminHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AdminHomeScreen.kt:100)")
        }
        // savedAt is passed through unchanged here, so 0 reaches the banner. The refresh bar turns
        // 0 into null instead.
        OfflineBanner(
            savedAt = savedAtState.value,
            error = refreshErrorState.value,
            serverReachable = serverReachableState.value,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
