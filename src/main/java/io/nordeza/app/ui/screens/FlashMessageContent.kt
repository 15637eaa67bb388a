/*
 * Shows the flash message from flashMsgState as a padded semi-bold line inside a column, coloured
 * according to flashIsOkState.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.FlashMessageContent(
    flashMsgState: MutableState<String?>,
    flashIsOkState: MutableState<Boolean>
) {
    // Green for success, red for failure
    val color = if (flashIsOkState.value) Color(0xFF065F46) else Color(0xFF991B1B)
    // Both states are read during composition, so writing either one recomposes this text.
    // flashMsgState must hold a message here, or the !! throws.
    Text(
        text = flashMsgState.value!!,
        modifier = Modifier.padding(10.dp),
        color = color,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold
    )
}
