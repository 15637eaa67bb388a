package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Fixed-label back button that only calls onBack.
 */
@Composable
private fun LazyItemScope.AdminBackItem(onBack: () -> Unit) {
  // fullWidth = false, unlike the full-width load-more button.
  AdminInlineButton("Retour au menu", fullWidth = false, onClick = onBack)
}
