/*
 * Maps a file's status string to a French label and a theme colour, then renders it as small,
 * padded, semibold text.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nordeza.app.ui.theme.danger
import io.nordeza.app.ui.theme.navy
import io.nordeza.app.ui.theme.success

private class FileCardStatusLabel(
    private val f: FileItem
) {
    @Composable
    fun invoke() {
        // Only exact "CONFIRMED" and "REJECTED" match. Any other status value, such as "PENDING",
        // falls through to "En attente" in navy.
        val (statusText, statusColor) = when (f.status) {
            "CONFIRMED" -> "Traité" to success
            "REJECTED" -> "Rejeté" to danger
            else -> "En attente" to navy
        }

        Text(
            statusText,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = statusColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
