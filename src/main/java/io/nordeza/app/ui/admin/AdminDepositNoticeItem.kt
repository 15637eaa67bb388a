package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Lazy list item showing one notice. The text and tone are fixed at construction; noticeState is
 * only cleared by dismissal.
 */
internal class AdminDepositNoticeItem(
  private val notice: Pair<String, AdminTone>,
  private val noticeState: MutableState<Pair<String, AdminTone>?>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
      val (text, tone) = notice
      // The dismiss handler is created once and kept across recompositions.
      // Not keyed on noticeState, so the remembered handler keeps the holder from its first
      // composition.
      val onDismiss = remember {
        {
          noticeState.value = null
        }
      }
      AdminBanner(
        text,
        tone,
        "Fermer",
        onDismiss,
      )
  }
}
