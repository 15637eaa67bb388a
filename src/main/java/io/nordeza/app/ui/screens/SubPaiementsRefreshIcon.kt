/*
 * Toolbar refresh button that, on tap, calls refresh with the coroutine scope, the context and the
 * shared states for items, loading, error and manual platforms. Because it passes the MutableState
 * objects themselves rather than their values, anything refresh writes to them reaches every
 * composable reading those states.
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

internal class SubPaiementsRefreshIcon(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val items: MutableState<List<PaiementItem>>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val manuelPlatforms: MutableState<List<String>>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The states are read at click time through the held references, so each tap uses whatever
        // values they hold at that moment.
        IconButton(
            onClick = {
                refresh(
                    coroutineScope,
                    context,
                    items,
                    loading,
                    error,
                    manuelPlatforms,
                )
            },
        ) {
            // "Actualiser" is the icon's content description for accessibility services.
            Icon(
                Icons.Default.Refresh,
                "Actualiser",
            )
        }
    }
}
