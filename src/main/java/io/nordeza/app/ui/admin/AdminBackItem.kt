package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Fixed-label back button that only calls onBack.
 */
@Composable
internal fun LazyItemScope.AdminBackItem(onBack: () -> Unit) {
  // primary = false: an outlined button, unlike the load-more button.
  AdminInlineButton("Retour au menu", primary = false, onClick = onBack)
}
