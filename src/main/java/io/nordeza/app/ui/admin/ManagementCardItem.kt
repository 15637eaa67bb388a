/*
 * Wraps the admin metrics rows in a rounded card with the surface colour for one lazy list item,
 * passing the overview and all three callbacks unchanged to MetricsCardContent.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class ManagementCardItem(
    private val overview: AdminOverview,
    private val onNavigate: (AdminTab) -> Unit,
    private val onOpenClaims: () -> Unit,
    private val onOpenMenu: () -> Unit,
) {
    /**
     * The LazyItemScope argument is not read. The Card content lambda runs in a ColumnScope, which
     * is forwarded as this so the rows are laid out inside the card's column.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The card reads the current overview and callbacks through MetricsCardContent.
        Card(
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            shape = RoundedCornerShape(16.dp),
            content = { MetricsCardContent(overview, onNavigate, onOpenClaims, onOpenMenu)(this) },
        )
    }
}
