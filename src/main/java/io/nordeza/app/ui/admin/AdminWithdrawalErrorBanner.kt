/*
 * Adds an error banner to a lazy list. Its retry button asks for a reload through a shared
 * counter.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class AdminWithdrawalErrorBanner(
    private val message: String,
    private val refresh: MutableIntState) {
    @Composable
    fun LazyItemScope.Content() {
        // Retry adds one to the shared refresh counter. Anything that reads that counter sees a
        // new value.
        AdminBanner(message, AdminTone.ERROR, "Réessayer") { refresh.intValue++ }
    }
}
