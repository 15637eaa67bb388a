/*
 * Renders a labelled, horizontally scrolling row of platform filter chips: one leading "all" chip,
 * then one chip per entry of the available platforms list. The current platform is marked as
 * selected. Every chip gets the same platform, rows, selection-mode and selected-ids states for
 * its click handling.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

internal class PlatformFilterItem(
    private val platformState: MutableState<String>,
    private val rowsState: MutableState<List<AdminWithdrawal>>,
    private val selectionModeState: MutableState<Boolean>,
    private val selectedIdsState: MutableState<Set<String>>,
    private val availablePlatformsState: MutableState<List<String>>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading through these delegates makes the row recompose whenever the current platform or
        // the available list changes.
        val platform by platformState
        val availablePlatforms by availablePlatformsState

        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            SectionEyebrow("PLATEFORME")

            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    with(AllPlatformChipItem(
                        platformState = platformState,
                        rowsState = rowsState,
                        selectionModeState = selectionModeState,
                        selectedIdsState = selectedIdsState
                    )) { Content() }
                }

                items(
                    items = availablePlatforms,
                    key = { it }
                ) { availablePlatform ->
                    val selected = platform == availablePlatform
                    // Keyed on the platform name, this handler is kept across recompositions and
                    // is rebuilt only when that chip's platform changes.
                    val select = remember(availablePlatform) {
                        PlatformChipClick(
                            availablePlatform,
                            platformState,
                            rowsState,
                            selectionModeState,
                            selectedIdsState
                        )
                    }

                    PlatformChip(availablePlatform, selected, select)
                }
            }
        }
    }
}
