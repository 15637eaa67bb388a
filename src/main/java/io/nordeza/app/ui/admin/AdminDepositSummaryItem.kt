package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lazy list item for the summary card. The counts are fixed at construction, so new counts need a
 * new instance.
 */
internal class AdminDepositSummaryItem(
  private val readyCount: Int,
  private val waitingCount: Int,
  private val approvedCount: Int,
  private val isManagement: Boolean,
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
          1226613851,
          changed,
          -1,
          "io.nordeza.app.ui.admin.AdminDepositListScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AdminDepositListScreen.kt:274)",
        )
      }
      DepositSummaryCard(
        readyCount,
        waitingCount,
        approvedCount,
        isManagement,
        restartableFunction,
        0,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
