/*
 * Shows the text and tone of a notice as a banner that can be closed.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Bannière (succès/erreur) rappelant le dernier résultat d'une action, refermable. */
internal class AdminOnePayNoticeItem(
    private val item: Pair<String, AdminTone>,
    private val notice: MutableState<Pair<String, AdminTone>?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val (text, tone) = item
        // Text and tone come from the item given at construction, while Fermer clears the shared
        // notice state.
        AdminBanner(text, tone, actionLabel = "Fermer", onAction = { notice.value = null })
    }
}
