package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** Avertit des sessions Management à reconnecter. */
internal class SessionsBannerItem(
    private val overview: AdminOverview,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * Reads overview.sessionsToReconnect on every run. The count is inserted as is, so 1 gives "1
     * session(s) Management à reconnecter".
     */
    override fun invoke(item: LazyItemScope, composer: Composer, index: Int) {
        if (index and 0x11 == 0x10 && composer.skipping) {
            return composer.skipToGroupEnd()
        }
        if (isTraceInProgress()) {
            traceEventStart(711869488, index, -1, "io.nordeza.app.ui.admin.AdminHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AdminHomeScreen.kt:105)")
        }
        AdminBanner(
            text = "${overview.sessionsToReconnect} session(s) Management à reconnecter",
            tone = AdminTone.WARNING,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
