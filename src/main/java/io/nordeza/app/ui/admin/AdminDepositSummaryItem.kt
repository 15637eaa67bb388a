/*
 * Renders the deposit summary card from the ready, waiting and approved counts and the management
 * flag, all fixed when the item is built.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AdminDepositSummaryItem(
  private val readyCount: Int,
  private val waitingCount: Int,
  private val approvedCount: Int,
  private val isManagement: Boolean,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
      DepositSummaryCard(
        readyCount,
        waitingCount,
        approvedCount,
        isManagement,
      )
  }
}
