/*
 * Draws the confirm button's icon: a small white spinner while an action is running, otherwise a
 * check mark. The caller picks which by passing busy at construction.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class FileCardBusyIcon(
    private val busy: Boolean
) {
    @Composable
    operator fun invoke() {
        if (busy) {
            // Sized at 18dp with a thin 2dp stroke to fill the spot where the check icon sits.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Icon(Icons.Default.Check, contentDescription = "Confirmer")
        }
    }
}
