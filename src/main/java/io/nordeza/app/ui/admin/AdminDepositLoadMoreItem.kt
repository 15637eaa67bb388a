package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import io.nordeza.app.data.AdminRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lazy list item for the button that loads older deposits. The paging cursor and list states are
 * read and written through the passed state holders.
 */
internal class AdminDepositLoadMoreItem(
  private val scope: CoroutineScope,
  private val repository: AdminRepository,
  private val source: String,
  private val loadingMoreState: MutableState<Boolean>,
  private val nextCursorState: MutableState<String?>,
  private val appliedQueryState: MutableState<String>,
  private val platformState: MutableState<String>,
  private val depositsState: MutableState<List<AdminDeposit>>,
  private val totalState: MutableIntState,
  private val fromCacheState: MutableState<Boolean>,
  private val serverReachableState: MutableState<Boolean>,
  private val refreshErrorState: MutableState<String>,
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
          134893307,
          changed,
          -1,
          "io.nordeza.app.ui.admin.AdminDepositListScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AdminDepositListScreen.kt:337)",
        )
      }
      val invoke: Boolean = loadingMoreState.value
      val disabled: Boolean = !loadingMoreState.value
      // The click handler is kept across recompositions until scope, repository or source change.
      restartableFunction.startReplaceGroup(67780415)
      val invalid = restartableFunction.changedInstance(scope) or
        restartableFunction.changedInstance(repository) or
        restartableFunction.changed(source)
      var onClick = restartableFunction.rememberedValue()
      // The handler is built on first composition, or again when a keyed input changed.
      if (invalid || onClick === Composer.Empty) {
        // The cursor is read at click time, not when the handler is built, so a new cursor needs
        // no new handler. A null cursor makes the click do nothing.
        onClick = {
          val readNextCursor: String? = nextCursorState.value
          if (readNextCursor != null) {
            // The flag is set before the coroutine starts, so the button shows loading at once.
            // loadingMoreState is also handed to loadOlderDeposits.
            loadingMoreState.value = true
            scope.launch {
              loadOlderDeposits(
                repository,
                source,
                readNextCursor,
                appliedQueryState,
                platformState,
                depositsState,
                totalState,
                nextCursorState,
                fromCacheState,
                serverReachableState,
                refreshErrorState,
                noticeState,
                loadingMoreState,
              )
            }
          }
        }
        restartableFunction.updateRememberedValue(onClick)
      }
      @Suppress("UNCHECKED_CAST")
      val function = onClick as () -> Unit
      restartableFunction.endReplaceGroup()
      AdminInlineButton(
        "Charger les demandes plus anciennes",
        invoke,
        "Chargement…",
        disabled,
        false,
        Modifier.fillMaxWidth(),
        function,
        restartableFunction,
        196998,
        16,
      )
      // Ends the trace only when tracing is active, matching the start call above.
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
