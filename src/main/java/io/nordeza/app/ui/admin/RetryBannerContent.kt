package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

// Error banner shown above the deposit list; the action bumps the refresh counter to reload.
internal class RetryBannerContent(
    private val message: String,
    private val refresh: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The increment lambda is remembered so AdminBanner keeps one action instance; it reads
        // intValue on each tap, so every tap adds one.
        AdminBanner(
            text = message,
            tone = AdminTone.ERROR,
            actionLabel = "Réessayer",
            onAction = remember {
                { refresh.intValue = refresh.intValue + 1 }
            }
        )
    }
}
