/*
 * Draws the inside of a confirm button laid out in a row: a leading icon slot, a 4 dp gap, then a
 * bold 12 sp label. The single isConfirming flag drives both the icon and the label, so the two
 * always switch together.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── Bouton Confirmer ────────────────────────────────────────────────────────
@Composable
internal fun RowScope.AwaitingCardButtonContent(
    isConfirming: Boolean
) {
    // While isConfirming is true, the check icon is replaced by a 14 dp white spinner with a 2 dp
    // stroke.
    if (isConfirming) {
        CircularProgressIndicator(
            modifier = Modifier.size(14.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        // contentDescription is null, so the label text is what screen readers announce.
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null
        )
    }
    // The spacer follows either branch, so the gap before the label is the same in both states.
    Spacer(Modifier.width(4.dp))
    Text(
        text = if (isConfirming) "..." else "Confirmer",
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
