/*
 * Draws a small semibold dark-green heading, padded 10 dp on every side, inside a column.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SubPaiementsCardTitle(
    private val text: String,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            text,
            modifier = Modifier.padding(10.dp),
            color = Color(0xFF065F46),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
