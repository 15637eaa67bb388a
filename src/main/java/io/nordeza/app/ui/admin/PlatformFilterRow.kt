/*
 * Shows a horizontally scrolling row of filter chips that read and write one shared platform
 * selection: a leading chip clears it to an empty string, and each listed platform gets a chip
 * that sets it to that name.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

/**
 * Chips plateformes (ligne scrollable) ; une plateforme vide signifie « toutes ».
 */
@Composable
internal fun LazyItemScope.PlatformFilterRow(
    platform: MutableState<String>,
    platforms: MutableState<List<String>>,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            // Selected whenever the value is blank, so a whitespace-only selection also highlights
            // this chip.
            OnePayFilterChip(
                "Toutes plateformes",
                platform.value.isBlank(),
                { platform.value = "" },
            )
        }
        // Each name is its own item key, so names must be unique.
        items(platforms.value, key = { it }) { pf ->
            OnePayFilterChip(
                pf,
                platform.value == pf,
                { platform.value = pf },
            )
        }
    }
}
