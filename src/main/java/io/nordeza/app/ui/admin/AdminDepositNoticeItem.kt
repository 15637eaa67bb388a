package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lazy list item showing one notice. The text and tone are fixed at construction; noticeState is
 * only cleared by dismissal.
 */
internal class AdminDepositNoticeItem(
  private val notice: Pair<String, AdminTone>,
  private val noticeState: MutableState<Pair<String, AdminTone>?>,
) : (LazyItemScope, Composer, Int) -> Unit {
  override fun invoke(
    item: LazyItemScope,
    restartableFunction: Composer,
    changed: Int,
  ) {
    // When the changed flags report no change and the composer allows skipping, the previous
    // output is reused.
    if (((changed and 0x11) == 0x10) && restartableFunction.skipping) {
      restartableFunction.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
          1236299917,
          changed,
          -1,
          "io.nordeza.app.ui.admin.AdminDepositListScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AdminDepositListScreen.kt:273)",
        )
      }
      val first = notice.first
      val second = notice.second
      // The dismiss handler is created once and kept across recompositions.
      restartableFunction.startReplaceGroup(1149042004)
      var onDismiss = restartableFunction.rememberedValue()
      // Not keyed on noticeState, so the remembered handler keeps the holder from its first
      // composition.
      if (onDismiss === Composer.Empty) {
        onDismiss = {
          noticeState.value = null
        }
        restartableFunction.updateRememberedValue(onDismiss)
      }
      @Suppress("UNCHECKED_CAST")
      val function = onDismiss as () -> Unit
      restartableFunction.endReplaceGroup()
      AdminBanner(
        first,
        second,
        "Fermer",
        function,
        restartableFunction,
        3456,
        0,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
