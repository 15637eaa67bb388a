/*
 * Places a refresh icon button in a row. Tapping it calls refresh with the scope, the context and
 * the items, loading, error and manuelPlatforms states, which are the holders refresh receives to
 * work with.
 */
package io.nordeza.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// ─── Bouton refresh ───────────────────────────────────────────────────────────
@Composable
internal fun RowScope.RefreshActionContent(
    scope: CoroutineScope,
    context: Context,
    itemsState: MutableState<List<AwaitingItem>>,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    manuelPlatformsState: MutableState<List<String>>
) {
    // The click lambda only passes along the state holders; their values are not read here during
    // composition.
    IconButton(
        onClick = { refresh(scope, context, itemsState, loadingState, errorState, manuelPlatformsState) }
    ) {
        Icon(Icons.Default.Refresh, contentDescription = null)
    }
}
