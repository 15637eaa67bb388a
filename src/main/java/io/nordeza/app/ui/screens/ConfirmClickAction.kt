/*
 * Turns one item's confirm action into a plain no-argument callback. It captures the item and the
 * shared screen states, then hands them with item.id to confirm when invoked.
 */
package io.nordeza.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ConfirmClickAction(
    private val item: AwaitingItem,
    private val scope: CoroutineScope,
    private val confirmingState: MutableState<Set<String>>,
    private val context: Context,
    private val itemsState: MutableState<List<AwaitingItem>>,
    private val flashIsOkState: MutableState<Boolean>,
    private val flashMsgState: MutableState<String?>
) : () -> Unit {
    /**
     * Each call forwards the same captured state holders, so repeated taps act on the same shared
     * state.
     */
    override fun invoke() {
        confirm(
            scope,
            confirmingState,
            context,
            itemsState,
            flashIsOkState,
            flashMsgState,
            item.id
        )
    }
}
