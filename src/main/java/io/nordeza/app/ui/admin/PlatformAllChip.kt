/*
 * Provides the "Toutes" chip, shown selected while the platform state is empty; clicking it clears
 * that state.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// An empty platform selects all platforms.
@Composable
internal fun PlatformAllChip(platform: MutableState<String>) {
    PlatformChip(
        label = "Toutes",
        selected = platform.value.isEmpty(),
        onClick = { platform.value = "" },
    )
}
