/*
 * Renders one row of a lazy list. It looks up the item at index, checks the shared id set to see
 * whether that item is being confirmed, and passes AwaitingCard a remembered confirm callback.
 */
package io.nordeza.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.LazyItemsContent(
    items: List<AwaitingItem>,
    index: Int,
    scope: CoroutineScope,
    context: Context,
    confirmingState: MutableState<Set<String>>,
    itemsState: MutableState<List<AwaitingItem>>,
    flashIsOkState: MutableState<Boolean>,
    flashMsgState: MutableState<String?>
) {
    // index must be within the bounds of items.
    val item = items.get(index)
    // The match is by id, so the row shows its confirming state whenever item.id is in the set.
    val isConfirming = confirmingState.value.contains(item.id)
    // The callback is rebuilt only when scope, context or item changes; the state holders are
    // captured but are not keys.
    val onConfirm = remember(scope, context, item) {
        ConfirmClickAction(
            item,
            scope,
            confirmingState,
            context,
            itemsState,
            flashIsOkState,
            flashMsgState
        )
    }
    AwaitingCard(item, isConfirming, onConfirm)
}
