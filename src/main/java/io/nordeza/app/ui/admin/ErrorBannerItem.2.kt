package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Error banner whose retry action bumps the same refresh counter as the refresh bar.
 */
internal class ErrorBannerItem(
    private val errorState: MutableState<String?>,
    private val refreshState: MutableIntState,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, index: Int) {
        if (index and 0x11 == 0x10 && composer.skipping) {
            return composer.skipToGroupEnd()
        }
        if (isTraceInProgress()) {
            traceEventStart(-1884021733, index, -1, "io.nordeza.app.ui.admin.AdminHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AdminHomeScreen.kt:102)")
        }
        // A null error falls back to the generic message.
        val text = errorState.value ?: "Chargement impossible"
        composer.startReplaceGroup(-70770030)
        var onAction = composer.rememberedValue()
        // The action is built once and cached in the slot, so the banner always gets the same
        // action instance. Each tap adds one to the counter.
        if (onAction === Composer.Empty) {
            onAction = { refreshState.intValue = refreshState.intValue + 1 }
            composer.updateRememberedValue(onAction)
        }
        composer.endReplaceGroup()
        @Suppress("UNCHECKED_CAST")
        AdminBanner(
            text = text,
            tone = AdminTone.ERROR,
            actionLabel = "Réessayer",
            onAction = onAction as () -> Unit,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
