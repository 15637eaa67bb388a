package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Libellé du bouton qui affiche ou masque les informations du dépôt. */
@Composable
internal fun RowScope.ExpandLabel(expanded: Boolean) {
    // The text flips with expanded, so one button both shows and hides the details.
    Text(
        if (expanded) {
            "Masquer les informations"
        } else {
            "Voir les informations"
        },
    )
}
