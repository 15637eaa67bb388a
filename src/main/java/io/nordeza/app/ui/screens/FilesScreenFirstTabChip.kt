/*
 * Chip labelled "En attente" that owns tab index 0. It shows as selected while the shared tabIndex
 * is 0, and clicking it sets tabIndex to 0.
 */
package io.nordeza.app.ui.screens

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class FilesScreenFirstTabChip(
    private val tabIndex: MutableState<Int>
) {
    @Composable
    fun invoke() {
        val index = 0
            FilterChip(
                selected = tabIndex.value == index,
                onClick = {
                    tabIndex.value = index
                },
                label = { Text("En attente") }
            )
    }
}
