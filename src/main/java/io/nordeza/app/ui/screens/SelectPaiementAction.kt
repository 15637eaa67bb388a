/*
 * Click handler that marks its item as the selected payment and empties the shared PIN state.
 */
package io.nordeza.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectPaiementAction(
    private val item: PaiementItem,
    private val selected: MutableState<PaiementItem?>,
    private val pin: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selected.value = item
        // Clearing the PIN means digits entered for a previously selected item do not carry over
        // to this one.
        pin.value = ""
    }
}
