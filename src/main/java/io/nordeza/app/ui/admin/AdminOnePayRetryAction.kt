/*
 * Retries a 1WIN deposit by its external id and reports the result in the shared notice. It then
 * bumps a refresh counter.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import io.nordeza.app.data.AdminRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Action de relance d'un dépôt 1WIN : affiche le résultat, puis recharge la liste. */
internal class AdminOnePayRetryAction(
    private val row: AdminFeedItem,
    private val scope: CoroutineScope,
    private val notice: MutableState<Pair<String, AdminTone>?>,
    private val busyId: MutableState<String?>,
    private val repository: AdminRepository,
    private val refresh: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        val externalId = row.externalId
        // With a null or blank external id, no request is sent and busyId stays unchanged.
        if (externalId.isNullOrBlank()) {
            notice.value = "Identifiant 1WIN absent : relance impossible" to AdminTone.ERROR
            return
        }
        // busyId marks this row as in progress until the request returns, on success or failure
        // alike.
        busyId.value = row.id
        scope.launch {
            // Success shows the response's message field or a default text; failure shows the
            // exception message or a default.
            repository.retryOnePayDeposit(externalId).fold(
                onSuccess = { notice.value = it.optString("message", "Dépôt approuvé") to AdminTone.SUCCESS },
                onFailure = { notice.value = (it.message ?: "Relance refusée") to AdminTone.ERROR },
            )
            busyId.value = null
            // The counter goes up only 800 ms after busyId is cleared and the notice is set.
            delay(800)
            refresh.intValue += 1
        }
    }
}
