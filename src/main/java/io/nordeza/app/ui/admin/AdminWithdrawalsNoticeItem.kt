/*
 * Shows the current notice as an admin banner with its text and tone; its "Fermer" action sets
 * noticeState to null, dismissing it.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AdminWithdrawalsNoticeItem(
    private val notice: Pair<String, AdminTone>,
    private val noticeState: MutableState<Pair<String, AdminTone>?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // The text and tone come from the pair captured at construction, not from a fresh read of
        // noticeState.
        AdminBanner(notice.first, notice.second, "Fermer") { noticeState.value = null }
    }
}
