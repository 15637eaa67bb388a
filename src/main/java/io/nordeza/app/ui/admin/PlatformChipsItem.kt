/*
 * Shows a horizontal, scrollable row of platform filter chips. An "all" chip comes first, then one
 * entry per platform name, and all of them share the same selected-platform state.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import io.nordeza.app.ui.screens.PlatformItemContent
import io.nordeza.app.ui.screens.PlatformItemsContentType
import io.nordeza.app.ui.screens.PlatformItemsDefaultContentType

/** Rangée horizontale des filtres par plateforme. */
@Composable
internal fun PlatformChipsItem(
    platforms: List<String>,
    platform: MutableState<String>,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            PlatformAllChip(platform)
        }

        // Each entry gets its content type from PlatformItemsContentType over the platform list
        // and its index through PlatformItemContent.
        items(
            count = platforms.size,
            contentType = PlatformItemsContentType(PlatformItemsDefaultContentType, platforms),
            itemContent = { PlatformItemContent(platforms, it, platform) },
        )
    }
}
