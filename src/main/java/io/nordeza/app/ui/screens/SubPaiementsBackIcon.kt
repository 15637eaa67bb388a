/*
 * Back button for a top bar that invokes the supplied callback on tap and uses the auto-mirrored
 * arrow, which flips in right-to-left layouts.
 */
package io.nordeza.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class SubPaiementsBackIcon(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            // The second argument is the content description read by accessibility services.
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                "Retour",
            )
        }
    }
}
