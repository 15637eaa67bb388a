/*
 * Builds a horizontally scrolling platform selector: a leading all-platforms chip, then one chip
 * per given name, all reading and writing one platform state in which an empty string means every
 * platform.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

@Composable
internal fun PlatformFilterRow(
    platforms: List<String>,
    platform: MutableState<String>,
) {
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            PlatformAllChip(platform)
        }
        // Each chip compares its own name with the state, so duplicate names in platforms
        // highlight and select together.
        items(
            items = platforms,
            itemContent = { item ->
                PlatformChip(
                    label = item,
                    selected = platform.value == item,
                    onClick = { platform.value = item },
                )
            },
        )
    }
}
