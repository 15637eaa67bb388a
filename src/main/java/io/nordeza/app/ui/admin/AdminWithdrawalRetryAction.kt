/*
 * Sends an approve_retry request, already confirmed, for one withdrawal on its network. The
 * request runs in a coroutine. Afterwards the callback posts a success or error notice, clears the
 * local busy flag and bumps the refresh counter.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import io.nordeza.app.data.AdminRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminWithdrawalRetryAction(
    private val busy: Boolean,
    private val scope: CoroutineScope,
    private val localBusy: MutableState<Boolean>,
    private val repository: AdminRepository,
    private val row: AdminWithdrawal,
    private val notice: MutableState<Pair<String, AdminTone>?>,
    private val refresh: MutableIntState) : () -> Unit {
    override fun invoke() {
        // Checks the busy value captured when this callback was created, not localBusy.
        if (!busy) {
            // Raised before launching. It is lowered only after the request finishes, whether it
            // succeeds or fails.
            localBusy.value = true
            scope.launch {
                repository.withdrawalAction(
                    row.id,
                    "approve_retry",
                    row.network,
                    confirmed = true,
                ).onSuccess {
                    // Shows the response's message field, or a default text when that field is
                    // absent.
                    notice.value = it.optString("message", "Reprise autorisée") to AdminTone.SUCCESS
                }.onFailure {
                    notice.value = (it.message ?: "Autorisation refusée") to AdminTone.ERROR
                }
                // Both outcomes reach this point, so the flag always drops and the list reloads.
                localBusy.value = false
                refresh.intValue++
            }
        }
    }
}
