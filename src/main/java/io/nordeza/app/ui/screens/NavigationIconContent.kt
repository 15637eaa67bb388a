package io.nordeza.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Top-bar navigation icon. Tapping it calls onBack, and it keeps no state of its own.
 */
@Composable
internal fun NavigationIconContent(
    onBack: () -> Unit
) {
    // The auto-mirrored arrow flips in right-to-left layouts, and tapping only calls onBack.
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}
