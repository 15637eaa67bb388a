/*
 * Renders the list entry at a given index by looking up its platform control and handing it, with
 * the shared auto and connect modes, to PlatformControlCard along with two remembered action
 * objects.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AdminPlatformControlItemContent(
    private val items: List<AdminPlatformControl>,
    private val autoMode: Boolean,
    private val connectMode: Boolean,
    private val onOpenWeb: (String) -> Unit,
    private val decision: MutableState<PlatformDecision?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the caller must size the list to items.
        val control = items[index]
        // The connect action is rebuilt only when onOpenWeb or the control changes, and the
        // decision action only when the control changes.
        PlatformControlCard(
            control,
            autoMode,
            connectMode,
            remember(onOpenWeb, control) { PlatformConnectAction(onOpenWeb, control) },
            remember(control) { PlatformDecisionAction(control, decision) },
        )
    }
}
