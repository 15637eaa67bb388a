/*
 * Lets an admin check and then settle the payment claim behind one feed row, in two steps. The
 * search button calls searchClaim, and the status buttons appear only after a search reply with ok
 * true. Picking a status stores it in proposed, which opens a confirmation dialog; confirming
 * sends that status through updateClaim. All buttons share one busy flag, so they are disabled
 * while either request runs, and notice shows the latest server or failure text.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import io.nordeza.app.data.AdminRepository
import kotlinx.coroutines.launch

@Composable
fun AdminClaimActions(row: AdminFeedItem, onUpdated: () -> Unit) {
    val context = LocalContext.current
    val repository = remember(context) { AdminRepository(context) }
    val scope = rememberCoroutineScope()
    // Keying these states on row.id resets all four when the composable is given a different row,
    // so one row's search result or pending dialog never carries over to another.
    var busy by remember(row.id) { mutableStateOf(false) }
    var searched by remember(row.id) { mutableStateOf(false) }
    var notice by remember(row.id) { mutableStateOf<String?>(null) }
    var proposed by remember(row.id) { mutableStateOf<Int?>(null) }
    val isWithdrawal = row.sourceType == "withdrawal"
    // The status code depends only on sourceType, matched exactly: "withdrawal" gives 203 and
    // "Envoyé", any other value such as "deposit" gives 189 and "Reçu".
    val positiveStatus = if (isWithdrawal) 203 else 189
    val positiveLabel = if (isWithdrawal) "Envoyé" else "Reçu"
    Column {
        Row {
            TextButton(
                onClick = {
                    busy = true; searched = false
                    scope.launch {
                        // The first lambda handles a reply from the server and the second a failed
                        // call; busy is cleared after either one.
                        repository.searchClaim(row.id).fold(
                            { response ->
                                searched = response.optBoolean("ok", false)
                                if (searched) onUpdated()
                                // The notice uses "reason" if present, then "error", then the
                                // fixed text, whether or not ok was true.
                                notice = response.optString("reason").ifBlank {
                                    response.optString("error").ifBlank { "Vérification terminée. Le serveur contrôlera la preuve avant toute validation." }
                                }
                            },
                            { failure -> notice = failure.message ?: "Recherche indisponible" },
                        )
                        busy = false
                    }
                },
                enabled = !busy,
            ) { Text(if (busy) "Vérification…" else "Rechercher le paiement") }
        }

        // Each new search first sets searched to false, so these buttons hide until the new reply
        // confirms ok again.
        if (searched) {
            Row {
                TextButton(onClick = { proposed = positiveStatus }, enabled = !busy) { Text("Marquer $positiveLabel") }
                TextButton(onClick = { proposed = 187 }, enabled = !busy) { Text("Non reçu") }
            }
        }
        notice?.let { Text(it) }
    }

    // Tapping outside the dialog closes it only when idle, so the dialog stays open while a
    // confirmation is in flight.
    proposed?.let { status ->
        AlertDialog(
            onDismissRequest = { if (!busy) proposed = null },
            title = { Text("Confirmer ?") },
            text = {
                Text(
                    "${row.platformCode} · ${row.externalId ?: row.id}\n${row.phone ?: ""} · ${row.amount ?: 0} F\n" +
                        "Statut : ${if (status == 187) "Non reçu" else positiveLabel}\n" +
                        "Le serveur vérifie les preuves et les doublons. Cette action ne lance aucun nouveau paiement."
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    busy = true
                    scope.launch {
                        // Every outcome clears proposed and closes the dialog, but only a reply
                        // with ok true calls onUpdated to refresh the caller.
                        repository.updateClaim(row.id, status).fold(
                            { response ->
                                if (response.optBoolean("ok", false)) {
                                    notice = response.optString("message").ifBlank { "Statut transmis à Management." }
                                    proposed = null
                                    onUpdated()
                                } else {
                                    // A rejected update shows "error", then "warning", then the
                                    // fixed text.
                                    notice = response.optString("error").ifBlank {
                                        response.optString("warning").ifBlank { "Management n’a pas confirmé. Aucun succès annoncé." }
                                    }
                                    proposed = null
                                }
                            },
                            { failure -> notice = failure.message ?: "Résultat indisponible : actualisez avant une nouvelle action."; proposed = null },
                        )
                        busy = false
                    }
                }, enabled = !busy) { Text(if (busy) "Envoi…" else "Confirmer") }
            },
            dismissButton = { TextButton(onClick = { proposed = null }, enabled = !busy) { Text("Annuler") } },
        )
    }
}
