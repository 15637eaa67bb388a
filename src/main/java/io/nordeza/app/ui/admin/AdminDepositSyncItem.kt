/*
 * Renders the button that calls syncManagementPending on demand. A click sets syncingState, then
 * in the given scope either posts a notice built from the created and updated counts and the
 * per-platform results and increments refreshState, or posts an error notice if the call failed.
 * syncingState is cleared on both paths.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import io.nordeza.app.data.AdminRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

internal class AdminDepositSyncItem(
  private val scope: CoroutineScope,
  private val repository: AdminRepository,
  private val syncingState: MutableState<Boolean>,
  private val fromCacheState: MutableState<Boolean>,
  private val noticeState: MutableState<Pair<String, AdminTone>?>,
  private val refreshState: MutableIntState,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
      val syncing: Boolean = syncingState.value
      // Enabled only when the list does not come from cache and no sync is running.
      val enabled: Boolean = !fromCacheState.value && !syncingState.value
      // The click handler is kept across recompositions until scope or repository change.
      val onSync = remember(scope, repository) {
        fun() {
          syncingState.value = true
          scope.launch {
            val result = repository.syncManagementPending()
            val failure = result.exceptionOrNull()
            if (failure == null) {
              val response: JSONObject = result.getOrThrow()
              // optInt gives 0 when a key is absent or not numeric, so missing counts appear as 0
              // in the notice.
              val created: Int = response.optInt("created")
              val updated: Int = response.optInt("updated")
              val results = response.optJSONArray("results")
              // Number of platforms whose result is missing or not marked "ok".
              val unreadPlatforms: Int = if (results != null) {
                (0 until results.length()).count { i: Int ->
                  !(results.optJSONObject(i)?.optBoolean("ok", false) ?: false)
                }
              } else {
                // A response without a results array counts zero unread platforms and gets the
                // success tone.
                0
              }
              // Example: three results with ok true, ok false and no ok field give unreadPlatforms
              // 2, so the warning text and WARNING tone are chosen.
              noticeState.value =
                if (unreadPlatforms > 0) {
                  "$created nouvelle(s), $updated actualisée(s), $unreadPlatforms plateforme(s) non lue(s). La liste connue reste affichée." to AdminTone.WARNING
                } else {
                  "$created nouvelle(s) demande(s), $updated actualisée(s)" to AdminTone.SUCCESS
                }
              // Incremented only on success, so a failed sync leaves this counter unchanged.
              refreshState.intValue = refreshState.intValue + 1
            } else {
              noticeState.value =
                "Rapatriement impossible : " + (failure.message ?: "serveur indisponible") + ". La liste connue reste affichée." to AdminTone.ERROR
            }
            // Runs after either branch, which re-enables the button once the call has returned.
            syncingState.value = false
          }
        }
      }
      AdminInlineButton(
        "Rapatrier les demandes maintenant",
        syncing,
        "Rapatriement…",
        enabled,
        false,
        Modifier.fillMaxWidth(),
        onSync,
      )
  }
}
