package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lazy list item showing the offline banner. The three states are read here, so a change in any of
 * them recomposes this item.
 */
internal class AdminDepositOfflineBannerItem(
  private val savedAtState: MutableState<Long?>,
  private val refreshErrorState: MutableState<String?>,
  private val serverReachableState: MutableState<Boolean?>,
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
          1255503990,
          changed,
          -1,
          "io.nordeza.app.ui.admin.AdminDepositListScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AdminDepositListScreen.kt:272)",
        )
      }
      OfflineBanner(
        savedAtState.value,
        refreshErrorState.value,
        serverReachableState.value,
        restartableFunction,
        0,
        0,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
