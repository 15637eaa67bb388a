/*
 * Renders the button at the end of the admin deposit list that requests the next page of deposits.
 * A click reads the current cursor from nextCursorState, sets the loading flag, then launches
 * loadDepositPage in the given scope, passing it that cursor and every shared state holder.
 * Without a cursor the click does nothing. The button stays disabled while a page is loading.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import io.nordeza.app.data.AdminRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
  private val refreshErrorState: MutableState<String?>,
  private val noticeState: MutableState<Pair<String, AdminTone>?>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
      val loadingMore: Boolean = loadingMoreState.value
      // Tied to the loading flag, so a second click cannot launch another fetch with the same
      // cursor while the first is still running.
      val enabled: Boolean = !loadingMoreState.value
      // The click handler is kept across recompositions until scope, repository or source change.
      val onLoadMore = remember(scope, repository, source) {
        {
          // The cursor is read when the button is clicked, not when it is composed, so the
          // remembered handler uses the latest value. A null cursor means there is no further
          // page, so the loading flag is left untouched.
          val readNextCursor: String? = nextCursorState.value
          if (readNextCursor != null) {
            // The flag is set before the coroutine starts, so the button shows loading at once.
            // loadingMoreState is also handed to loadDepositPage.
            loadingMoreState.value = true
            scope.launch {
              loadDepositPage(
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
      }
      AdminInlineButton(
        "Charger les demandes plus anciennes",
        loadingMore,
        "Chargement…",
        enabled,
        false,
        Modifier.fillMaxWidth(),
        onLoadMore,
      )
  }
}
