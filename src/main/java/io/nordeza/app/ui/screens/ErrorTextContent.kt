/*
 * Shows the current error message as small red padded text inside a column.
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
import androidx.compose.ui.unit.sp

private class ErrorTextContent(
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Throws if error holds null, so compose this only while a message is set; reading the
        // value during composition makes a change to error recompose this text.
        val s = error.value!!
        Text(text = s, modifier = Modifier.padding(12.dp), color = Color(0xFF991B1B), fontSize = 13.sp)
    }
}
