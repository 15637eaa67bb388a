/*
 * Labels the reject confirmation button and shows progress text while the busy map holds true for
 * this row's id; an absent id counts as idle.
 */
package io.nordeza.app.ui.admin

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap

@Composable
internal fun RejectButtonLabel(busy: SnapshotStateMap<String, Boolean>, row: AdminDeposit) {
    Text(if (busy[row.id] == true) "Rejet…" else "Oui, rejeter", color = MaterialTheme.colorScheme.error)
}
