/*
 * Shows the current error message in dark red with 12 dp padding inside a column.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SubPaiementsErrorText(
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The !! throws when error.value is null, so callers must compose this only while an error
        // is set.
        Text(
            error.value!!,
            modifier = Modifier.padding(12.dp),
            color = Color(0xFF991B1B),
        )
    }
}
