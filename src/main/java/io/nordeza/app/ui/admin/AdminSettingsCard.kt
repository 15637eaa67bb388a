/*
 * Puts the two display preferences in a Material 3 Card with the same styling as the profile card
 * (16 dp corners, theme surface colour) and leaves the body to AdminSettingsCardContent.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** Carte regroupant les deux préférences d'affichage. */
internal class AdminSettingsCard(
    private val darkMode: Boolean,
    private val onDarkModeChange: (Boolean) -> Unit,
    private val compact: Boolean,
    private val onCompactChange: (Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Card( // carte statique
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            // The Card content lambda has ColumnScope as its receiver, so this can go straight to
            // AdminSettingsCardContent's invoke; a new content object is built on every
            // recomposition.
            AdminSettingsCardContent(darkMode, onDarkModeChange, compact, onCompactChange)(this)
        }
    }
}
