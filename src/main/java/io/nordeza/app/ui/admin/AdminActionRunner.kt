/*
 * Runs a labelled batch of suspend actions one after another in the given scope and exposes
 * progress as Compose state, so the UI redraws while the user navigates. Each action adds one text
 * line to results. A failure is recorded and never retried. Cancellation stops the batch and is
 * rethrown.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class AdminActionRunner(private val scope: CoroutineScope) {
  var running by mutableStateOf(false)
    private set
  var message by mutableStateOf("")
    private set
  var results by mutableStateOf(emptyList<String>())
    private set
  var revision by mutableStateOf(0)
    private set

  fun submit(label: String, actions: List<Pair<String, suspend () -> Result<String>>>): Boolean {
    // Returns false without launching when a batch is already running or the list is empty.
    if (running || actions.isEmpty()) return false
    running = true
    results = emptyList()
    message = "$label · 0/${actions.size} · vous pouvez naviguer"
    scope.launch {
      try {
        actions.forEachIndexed { index, (name, action) ->
          ensureActive()
          // Cancellation propagates; any other exception becomes a failed result
          val result = (try { action() } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }).fold(
            onSuccess = { name + " : " + it },
            onFailure = { name + " : résultat à vérifier — " + (it.message ?: "réponse indisponible") + ". Aucun renvoi automatique." }
          )
          // Checked again so that a reply arriving after cancellation is not appended.
          ensureActive(); results = results + result
          message = "$label · ${index + 1}/${actions.size} réponses reçues"
        }
        message = "$label · lot terminé — consulter les résultats"
      } catch (e: CancellationException) {
        message = "Suivi interrompu : vérifier l'historique avant toute relance"
        throw e
      } finally {
        // Runs on completion and on cancellation alike; revision grows by one for each finished
        // batch, so observers can detect every end.
        running = false
        revision += 1
      }
    }
    return true
  }
}
