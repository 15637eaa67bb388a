/*
 * Chip labelled "Traités" that owns tab index 1. It shows as selected while the shared tabIndex is
 * 1, and clicking it sets tabIndex to 1.
 */
package io.nordeza.app.ui.screens

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class FilesScreenSecondTabChip(
    private val tabIndex: MutableState<Int>
) {
    @Composable
    fun invoke() {
        val index = 1
            FilterChip(
                selected = tabIndex.value == index,
                onClick = {
                    tabIndex.value = index
                },
                label = { Text("Traités") }
            )
    }
}
