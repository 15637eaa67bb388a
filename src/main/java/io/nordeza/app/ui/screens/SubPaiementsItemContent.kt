/*
 * Renders one lazy-list row by looking up the item at the given index and showing it as a payment
 * card. The card's action is a SelectPaiementAction, which selects that item and clears the PIN.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SubPaiementsItemContent(
    private val items: List<PaiementItem>,
    private val selected: MutableState<PaiementItem?>,
    private val pin: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        PaiementCard(
            item = item,
            onAction = remember(item) {
                SelectPaiementAction(
                    item,
                    selected,
                    pin,
                )
            },
        )
    }
}
