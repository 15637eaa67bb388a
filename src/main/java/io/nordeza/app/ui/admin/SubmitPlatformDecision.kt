/*
 * Sends a chosen platform setting to the repository and reports the outcome through shared UI
 * state. On success, the server's message, or a default text, becomes a success notice, the
 * pending decision is cleared and the refresh counter is incremented. On failure, only an error
 * notice is set, so the decision stays pending. In both cases busyState is set to false at the
 * end.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import io.nordeza.app.data.AdminRepository

internal suspend fun submitPlatformDecision(
    choice: PlatformDecision,
    repository: AdminRepository,
    noticeState: MutableState<Pair<String, AdminTone>?>,
    decisionState: MutableState<PlatformDecision?>,
    refreshState: MutableIntState,
    busyState: MutableState<Boolean>,
) {
    // Toggle actions send a boolean; every other action sends its raw value.
    val result = if (choice.action == "deposit_auto" || choice.action == "connectpay") {
        // The match is exact: a value of "true" sends enabled = true, while "false", or even
        // "TRUE", sends false.
        repository.platformAction(
            platformId = choice.platform.id,
            action = choice.action,
            enabled = choice.value == "true",
        )
    } else {
        repository.platformAction(
            platformId = choice.platform.id,
            action = choice.action,
            mode = choice.value,
        )
    }
    result.onSuccess { data ->
        noticeState.value = data.optString("message", "Réglage enregistré") to AdminTone.SUCCESS
        decisionState.value = null
        refreshState.intValue++
    }.onFailure { error ->
        noticeState.value = (error.message ?: "Réglage refusé") to AdminTone.ERROR
    }
    busyState.value = false
}
