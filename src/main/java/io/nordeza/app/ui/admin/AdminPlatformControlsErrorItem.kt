/*
 * Shows an error banner with the given message and a retry action that increments the shared
 * refresh counter.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class AdminPlatformControlsErrorItem(
    private val message: String,
    private val refreshState: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Retrying only increments refreshState, so any code keyed on that counter sees a new
        // value.
        AdminBanner(
            text = message,
            tone = AdminTone.ERROR,
            actionLabel = "Réessayer",
            onAction = { refreshState.intValue++ },
        )
    }
}
