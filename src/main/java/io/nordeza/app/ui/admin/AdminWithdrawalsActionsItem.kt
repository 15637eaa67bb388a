/*
 * Renders the withdrawals list's row of two equal-width admin buttons. The first button only
 * records a "scan" decision in decisionState and leaves acting on it to other code. The second
 * button, unless busy, raises localBusyState and runs ClearQueueAction in the given coroutine
 * scope. That action gets the repository and the shared family, notice, selection, busy and
 * refresh states.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.nordeza.app.data.AdminRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminWithdrawalsActionsItem(
    private val busy: Boolean,
    private val scope: CoroutineScope,
    private val repository: AdminRepository,
    private val familyState: MutableState<WithdrawalFamily>,
    private val decisionState: MutableState<WithdrawalDecision?>,
    private val localBusyState: MutableState<Boolean>,
    private val noticeState: MutableState<Pair<String, AdminTone>?>,
    private val selectionModeState: MutableState<Boolean>,
    private val selectedIdsState: MutableState<Set<String>>,
    private val refreshState: MutableIntState,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The label follows the current family: ONEPAY shows the 1WIN scanner text and every
            // other family the management text. A press stores a decision of kind "scan" with an
            // empty id list.
            AdminInlineButton(text = if (familyState.value == WithdrawalFamily.ONEPAY) "Scanner 1WIN" else "Scanner Management", busy, primary = false, modifier = Modifier.weight(1f)) {
                decisionState.value = WithdrawalDecision("scan", emptyList())
            }
            AdminInlineButton(text = "Vider la file sûre", busy, primary = false, modifier = Modifier.weight(1f)) {
                // busy is the value captured when this item was built, so a press while it was
                // true does nothing.
                if (!busy) {
                    // Raised synchronously before the launch, so the flag is already set by the
                    // time the coroutine starts.
                    localBusyState.value = true
                    scope.launch {
                        // A new action object is built for each press and invoked at once inside
                        // the coroutine.
                        ClearQueueAction(repository, familyState, noticeState, selectionModeState, selectedIdsState, localBusyState, refreshState)()
                    }
                }
            }
        }
    }
}
