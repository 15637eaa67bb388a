/*
 * Renders the offline banner from the saved-at time, the last refresh error and server
 * reachability. These are read from their shared holders on each composition, so the banner
 * follows changes to them.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AdminDepositOfflineBannerItem(
  private val savedAtState: MutableState<Long?>,
  private val refreshErrorState: MutableState<String?>,
  private val serverReachableState: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
      OfflineBanner(
        savedAtState.value,
        refreshErrorState.value,
        serverReachableState.value,
      )
  }
}
