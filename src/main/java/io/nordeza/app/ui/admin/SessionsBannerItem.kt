/*
 * Shows a warning banner with the number of Management sessions to reconnect, taken from the
 * overview given at construction.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Avertit des sessions Management à reconnecter. */
internal class SessionsBannerItem(
    private val overview: AdminOverview,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        AdminBanner(
            text = "${overview.sessionsToReconnect} session(s) Management à reconnecter",
            tone = AdminTone.WARNING,
        )
    }
}
