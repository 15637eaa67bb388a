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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** Contenu de la carte : une ligne par outil autorisé, puis la santé des plateformes et le menu. */
internal class MetricsCardContent(
    private val overview: AdminOverview,
    private val onNavigate: (AdminTab) -> Unit,
    private val onOpenClaims: Function0<Unit>,
    private val onOpenMenu: Function0<Unit>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * The body runs unless bit 0x01 of index is clear, 0x10 is set and the composer allows
     * skipping. In that case the group is skipped and the previous rows stay.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(columnScope: ColumnScope, composer: Composer, index: Int) {
        if (index and 0x11 != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1618677154, index, -1, "io.nordeza.app.ui.admin.AdminHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AdminHomeScreen.kt:110)")
            }
            // Each optional row sits in its own replace group. Turning an access flag on or off
            // then leaves the remembered callbacks of the following rows in their own slots.
            composer.startReplaceGroup(1160677350)
            if (overview.access.allowManagement) {
                // Any pending work turns the row to WARNING. For example, 2 validations and 0
                // deposits give WARNING, while 0 and 0 give SUCCESS.
                val tone = if (overview.validations + overview.managementDeposits > 0) AdminTone.WARNING else AdminTone.SUCCESS
                composer.startReplaceGroup(1160691812)
                val changed = composer.changed(onNavigate)
                val nav = onNavigate
                var invoke = composer.rememberedValue()
                // The lambda is rebuilt when onNavigate changes, so the row never calls a
                // navigator passed in an earlier composition.
                if (changed || invoke === Composer.Empty) {
                    invoke = { nav(AdminTab.DEPOSITS) }
                    composer.updateRememberedValue(invoke)
                }
                composer.endReplaceGroup()
                MetricRow(
                    icon = Icons.Default.FactCheck,
                    value = "${overview.validations} à valider · ${overview.managementDeposits} en attente",
                    label = "Dépôts reçus et suivi Management",
                    tone = tone,
                    onClick = invoke as () -> Unit,
                )
                Divider(color = MaterialTheme.colorScheme.surfaceVariant)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(1160699498)
            if (overview.access.canUseWithdrawals) {
                // Pending withdrawals show INFO rather than WARNING, and a count of 0 gives
                // SUCCESS.
                val ratio2 = if (overview.withdrawals > 0) AdminTone.INFO else AdminTone.SUCCESS
                composer.startReplaceGroup(1160707015)
                val changed2 = composer.changed(onNavigate)
                val nav2 = onNavigate
                var invoke2 = composer.rememberedValue()
                if (changed2 || invoke2 === Composer.Empty) {
                    invoke2 = { nav2(AdminTab.WITHDRAWALS) }
                    composer.updateRememberedValue(invoke2)
                }
                composer.endReplaceGroup()
                MetricRow(
                    icon = Icons.Default.SwapVert,
                    value = "${overview.withdrawals} retraits à traiter",
                    label = "Payer, repayer ou confirmer",
                    tone = ratio2,
                    onClick = invoke2 as () -> Unit,
                )
                Divider(color = MaterialTheme.colorScheme.surfaceVariant)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(1160713800)
            // The payment messages row appears with either Management or 1Win access.
            if (overview.access.allowManagement || overview.access.allow1Win) {
                composer.startReplaceGroup(1160720356)
                val changed3 = composer.changed(onNavigate)
                val function0 = onNavigate
                var invoke3 = composer.rememberedValue()
                if (changed3 || invoke3 === Composer.Empty) {
                    invoke3 = { function0(AdminTab.MESSAGES) }
                    composer.updateRememberedValue(invoke3)
                }
                composer.endReplaceGroup()
                MetricRow(
                    icon = Icons.Default.Markunread,
                    value = "Messages de paiement",
                    label = "Rechercher et valider un paiement reçu",
                    tone = AdminTone.INFO,
                    onClick = invoke3 as () -> Unit,
                )
                Divider(color = MaterialTheme.colorScheme.surfaceVariant)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(1160727006)
            if (overview.access.allowManagement) {
                // onOpenClaims is passed straight through, without a remembered wrapper.
                MetricRow(
                    icon = Icons.Default.ReportProblem,
                    value = "Réclamations",
                    label = "Retrouver une preuve et suivre le traitement",
                    tone = AdminTone.WARNING,
                    onClick = onOpenClaims,
                )
                Divider(color = MaterialTheme.colorScheme.surfaceVariant)
            }
            composer.endReplaceGroup()
            // This row is always shown. Equal counts give SUCCESS, so 0/0 is SUCCESS and 3/4 is
            // WARNING.
            MetricRow(
                icon = Icons.Default.HealthAndSafety,
                value = "${overview.healthyPlatforms}/${overview.activePlatforms} plateformes saines",
                label = "État de vos plateformes",
                tone = if (overview.healthyPlatforms == overview.activePlatforms) AdminTone.SUCCESS else AdminTone.WARNING,
            )
            Divider(color = MaterialTheme.colorScheme.surfaceVariant)
            MetricRow(
                icon = Icons.Default.Menu,
                value = "Outils et réglages",
                label = "Réclamations, preuves, plateformes et préférences",
                tone = AdminTone.NEUTRAL,
                onClick = onOpenMenu,
            )
            // The trace section is closed only while tracing is active.
            if (!isTraceInProgress()) return
            traceEventEnd()
            return
        }
        composer.skipToGroupEnd()
    }
}
