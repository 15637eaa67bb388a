/*
 * Builds the rows of the admin card from an AdminOverview, showing only the tools that the
 * overview's access flags allow and always adding platform health and the menu entry. Each row
 * except the last is followed by a divider. Pending counts set the tone: pending work makes a row
 * warning or info, and none makes it success. Rows navigate through onNavigate with an AdminTab,
 * or through the claims and menu callbacks.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Markunread
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** Contenu de la carte : une ligne par outil autorisé, puis la santé des plateformes et le menu. */
internal class MetricsCardContent(
    private val overview: AdminOverview,
    private val onNavigate: (AdminTab) -> Unit,
    private val onOpenClaims: () -> Unit,
    private val onOpenMenu: () -> Unit,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        if (overview.access.allowManagement) {
            // Validations and pending Management deposits are summed, so a single item in either
            // one (for example 0 + 1) makes the row WARNING, and only 0 + 0 gives SUCCESS.
            val tone = if (overview.validations + overview.managementDeposits > 0) AdminTone.WARNING else AdminTone.SUCCESS
            MetricRow(
                icon = Icons.Default.FactCheck,
                value = "${overview.validations} à valider · ${overview.managementDeposits} en attente",
                label = "Dépôts reçus et suivi Management",
                tone = tone,
                onClick = { onNavigate(AdminTab.DEPOSITS) },
            )
            Divider(color = MaterialTheme.colorScheme.surfaceVariant)
        }
        if (overview.access.canUseWithdrawals) {
            // Pending withdrawals show INFO rather than WARNING.
            val tone = if (overview.withdrawals > 0) AdminTone.INFO else AdminTone.SUCCESS
            MetricRow(
                icon = Icons.Default.SwapVert,
                value = "${overview.withdrawals} retraits à traiter",
                label = "Payer, repayer ou confirmer",
                tone = tone,
                onClick = { onNavigate(AdminTab.WITHDRAWALS) },
            )
            Divider(color = MaterialTheme.colorScheme.surfaceVariant)
        }
        // Payment messages need either Management or 1Win access, while the deposits and claims
        // rows need Management access.
        if (overview.access.allowManagement || overview.access.allow1Win) {
            MetricRow(
                icon = Icons.Default.Markunread,
                value = "Messages de paiement",
                label = "Rechercher et valider un paiement reçu",
                tone = AdminTone.INFO,
                onClick = { onNavigate(AdminTab.MESSAGES) },
            )
            Divider(color = MaterialTheme.colorScheme.surfaceVariant)
        }
        if (overview.access.allowManagement) {
            MetricRow(
                icon = Icons.Default.ReportProblem,
                value = "Réclamations",
                label = "Retrouver une preuve et suivre le traitement",
                tone = AdminTone.WARNING,
                onClick = onOpenClaims,
            )
            Divider(color = MaterialTheme.colorScheme.surfaceVariant)
        }
        // The health row is shown whatever the access flags are, and it has no onClick. Its tone
        // is SUCCESS only when the two counts are exactly equal, so 3/3 and also 0/0 are success,
        // while 2/3 is warning.
        MetricRow(
            icon = Icons.Default.HealthAndSafety,
            value = "${overview.healthyPlatforms}/${overview.activePlatforms} plateformes saines",
            label = "État de vos plateformes",
            tone = if (overview.healthyPlatforms == overview.activePlatforms) AdminTone.SUCCESS else AdminTone.WARNING,
        )
        Divider(color = MaterialTheme.colorScheme.surfaceVariant)
        // This is the last row, so no divider follows it, and it opens the menu through
        // onOpenMenu.
        MetricRow(
            icon = Icons.Default.Menu,
            value = "Outils et réglages",
            label = "Réclamations, preuves, plateformes et préférences",
            tone = AdminTone.NEUTRAL,
            onClick = onOpenMenu,
        )
    }
}
