/*
 * Runs the "clear" withdrawal operation for the current family's api and shows the response
 * message, or the failure message, as a success or error notice. Fixed French texts stand in when
 * no message is given. It then leaves selection mode, clears the local busy flag and, 1200 ms
 * later, bumps the refresh counter.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import io.nordeza.app.data.AdminRepository
import kotlinx.coroutines.delay

internal class ClearQueueAction(
    private val repository: AdminRepository,
    private val familyState: MutableState<WithdrawalFamily>,
    private val noticeState: MutableState<Pair<String, AdminTone>?>,
    private val selectionModeState: MutableState<Boolean>,
    private val selectedIdsState: MutableState<Set<String>>,
    private val localBusyState: MutableState<Boolean>,
    private val refreshState: MutableIntState
) {
    suspend operator fun invoke() {
        val result = repository.withdrawalOperation(familyState.value.api, "clear")
        result.onSuccess {
            noticeState.value = it.optString("message", "File de travail vidée") to AdminTone.SUCCESS
        }.onFailure {
            noticeState.value = (it.message ?: "Nettoyage impossible") to AdminTone.ERROR
        }
        // Selection mode ends after both success and failure.
        AdminWithdrawalsLeaveSelection(selectionModeState, selectedIdsState)()
        localBusyState.value = false
        delay(1200)
        refreshState.intValue++
    }
}
