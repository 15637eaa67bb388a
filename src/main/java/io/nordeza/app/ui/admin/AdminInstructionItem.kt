/*
 * Shows an instruction text as an informational banner inside a lazy list item.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AdminInstructionItem(instruction: String) {
  AdminBanner(instruction, tone = AdminTone.INFO)
}
