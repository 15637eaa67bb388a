/*
 * Builds a click handler that flips the row's expanded flag; an absent id counts as collapsed, so
 * the first tap expands it.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal fun ToggleExpandedAction(expanded: SnapshotStateMap<String, Boolean>, row: AdminDeposit): () -> Unit = {
    expanded[row.id] = expanded[row.id] != true
}
