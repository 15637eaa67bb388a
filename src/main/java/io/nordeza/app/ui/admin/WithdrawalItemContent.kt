/*
 * Draws the withdrawal card at a given list index, filling it from shared state holders and wiring
 * its callbacks back into them. The selection and expansion callbacks toggle an id in the selected
 * set or in the single expanded slot. The decide callback only stores an intent in decisionState
 * and does not act on it here. The retry callback goes through runBusyAction, which marks local
 * busy, calls the repository in the given scope, then posts a notice and bumps refreshState.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import io.nordeza.app.data.AdminRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Pairs a withdrawal with the action string its card passed to onDecide, so both are set in
 * decisionState as one value.
 */
private data class WithdrawalDecisionIntent(val withdrawal: AdminWithdrawal, val action: String)

private class WithdrawalItemContent(
    private val items: List<AdminWithdrawal>,
    private val compact: Boolean,
    private val busy: Boolean,
    private val scope: CoroutineScope,
    private val repository: AdminRepository,
    private val onOpenWeb: (AdminWithdrawal) -> Unit,
    private val familyState: MutableState<WithdrawalFamily>,
    private val fromCacheState: MutableState<Boolean>,
    private val selectionModeState: MutableState<Boolean>,
    private val selectedIdsState: MutableState<Set<String>>,
    private val expandedIdState: MutableState<String?>,
    private val decisionState: MutableState<WithdrawalDecisionIntent?>,
    private val localBusyState: MutableState<Boolean>,
    private val noticeState: MutableState<String?>,
    private val refreshState: MutableIntState,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val withdrawal = items[index]
        WithdrawalCard(
            withdrawal = withdrawal,
            family = familyState.value,
            compact = compact,
            fromCache = fromCacheState.value,
            selectionMode = selectionModeState.value,
            selected = withdrawal.id in selectedIdsState.value,
            expanded = expandedIdState.value == withdrawal.id,
            busy = busy,
            onToggleSelected = remember(withdrawal) { { selectedIdsState.toggleSelection(withdrawal) } },
            onToggleExpanded = remember(withdrawal) { { expandedIdState.toggleExpanded(withdrawal) } },
            onDecide = remember(withdrawal) { { decision -> decisionState.decide(withdrawal, decision) } },
            onApproveRetry = remember(busy, scope, repository, withdrawal) {
                {
                    // localBusyState, noticeState and refreshState come from the class rather than
                    // the remember keys, so the lambda is rebuilt only when busy, scope,
                    // repository or withdrawal change.
                    approveRetry(
                        scope = scope,
                        localBusyState = localBusyState,
                        repository = repository,
                        withdrawal = withdrawal,
                        noticeState = noticeState,
                        refreshState = refreshState,
                    )
                }
            },
            onOpenWeb = remember(onOpenWeb, withdrawal) { { onOpenWeb(withdrawal) } },
        )
    }

    /**
     * Assigns a new set instead of mutating the old one. For example, {"a"} toggled with "a"
     * becomes {}, and toggled with "b" becomes {"a","b"}.
     */
    private fun MutableState<Set<String>>.toggleSelection(withdrawal: AdminWithdrawal) {
        val ids = value
        value = if (withdrawal.id in ids) {
            ids - withdrawal.id
        } else {
            ids + withdrawal.id
        }
    }

    private fun MutableState<String?>.toggleExpanded(withdrawal: AdminWithdrawal) {
        // At most one card is expanded. Tapping the open card collapses it, and tapping another
        // card moves the expansion there.
        value = if (value == withdrawal.id) null else withdrawal.id
    }

    private fun MutableState<WithdrawalDecisionIntent?>.decide(
        withdrawal: AdminWithdrawal,
        decision: String,
    ) {
        value = WithdrawalDecisionIntent(withdrawal, decision)
    }

    private fun approveRetry(
        scope: CoroutineScope,
        localBusyState: MutableState<Boolean>,
        repository: AdminRepository,
        withdrawal: AdminWithdrawal,
        noticeState: MutableState<String?>,
        refreshState: MutableIntState,
    ) {
        // On success it posts a notice and increments refreshState by one; on failure it shows the
        // exception message, or the fallback text when the message is null.
        runBusyAction(
            scope = scope,
            localBusyState = localBusyState,
            block = { repository.withdrawalAction(withdrawal.id, "approve_retry", withdrawal.network, confirmed = true) },
            success = {
                noticeState.value = "Withdrawal marked busy."
                refreshState.intValue += 1
            },
            onError = { exception -> noticeState.value = exception.message ?: "Unable to mark busy." },
        )
    }
}

/**
 * The busy flag is set synchronously before the launch. The coroutine runs block, routes its
 * Result to success or onError, then clears the flag.
 */
private fun runBusyAction(scope: CoroutineScope, localBusyState: MutableState<Boolean>, block: suspend () -> Result<*>, success: () -> Unit, onError: (Throwable) -> Unit) {
    localBusyState.value = true
    scope.launch { block().onSuccess { success() }.onFailure(onError); localBusyState.value = false }
}
