/*
 * Shows a bold count of the visible deposit requests, in French.
 */
package io.nordeza.app.ui.admin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Nombre de demandes affichées. */
@Composable
internal fun VisibleCountLabel(visible: List<AdminDeposit>) {
    // The plural "s" is added only above one, so zero reads as singular: "0 demande affichée".
    Text(
        "${visible.size} demande${if (visible.size > 1) "s" else ""} affichée${if (visible.size > 1) "s" else ""}",
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
    )
}
