/*
 * Draws one platform as a filter chip, selected when it equals the shared filter value; clicking
 * the chip writes that platform into the filter.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.PlatformItemContent(
    items: List<String>,
    index: Int,
    platformFilter: MutableState<String>,
) {
    val platform = items[index]
    val selected = platformFilter.value == platform
    // Keyed on platform so the click lambda is recreated when this slot shows a different
    // platform.
    val onClick = remember(platform) { { platformFilter.value = platform } }
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(platform) },
    )
}
