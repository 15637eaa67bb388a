/*
 * Shows a dismissible banner for a notice pair, using its first element as the text and its second
 * as the tone.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AdminPlatformControlsNoticeItem(
    private val notice: Pair<String, AdminTone>,
    private val noticeState: MutableState<Pair<String, AdminTone>?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Dismissing writes null into the shared noticeState; the notice held by this item itself
        // is not changed.
        AdminBanner(
            text = notice.first,
            tone = notice.second,
            actionLabel = "Fermer",
            onAction = { noticeState.value = null },
        )
    }
}
