/*
 * Fetches one deposit page for the applied query and platform and merges it into shared screen
 * state. A failure only sets an error notice, and the loading-more flag is cleared in both cases.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import io.nordeza.app.data.AdminRepository

internal suspend fun loadDepositPage(repository: AdminRepository, source: String, cursor: String?, appliedQuery: MutableState<String>, platform: MutableState<String>, deposits: MutableState<List<AdminDeposit>>, total: MutableIntState, nextCursor: MutableState<String?>, fromCache: MutableState<Boolean>, serverReachable: MutableState<Boolean>, refreshError: MutableState<String?>, notice: MutableState<Pair<String, AdminTone>?>, loadingMore: MutableState<Boolean>) {
    repository.deposits(source, appliedQuery.value, platform.value, cursor.orEmpty())
        .onSuccess { page ->
            deposits.value = (deposits.value + page.json.toAdminDeposits()).distinctBy { it.id }
            // A page without a total keeps the previous count.
            total.intValue = page.json.optInt("total", total.intValue)
            val next = page.json.optString("nextCursor")
            // A blank value or the literal "null" means there is no further page
            nextCursor.value = next.takeIf(String::isNotBlank)?.takeIf { it != "null" }
            // Once any page came from cache, this keeps the flag true.
            fromCache.value = fromCache.value || page.fromCache
            serverReachable.value = page.serverReachable
            // A null refreshError leaves the earlier error in place.
            refreshError.value = page.refreshError ?: refreshError.value
        }
        .onFailure { error -> notice.value = (error.message ?: "Chargement impossible") to AdminTone.ERROR }
    loadingMore.value = false
}
