/*
 * Builds the card for one withdrawal and decides which action it offers. withdrawalPrimaryAction
 * passes the row's payment, proof, retry and attempt state to adminWithdrawalPrimaryAction, and
 * withdrawalActionLabel turns the resulting code into button text. The withdrawals screen uses
 * both helpers to group selected rows. WithdrawalCard keeps no state of its own: expansion,
 * selection and every action are reported to the caller through callbacks.
 */
package io.nordeza.app.ui.admin

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A row is repaid once an attempt was made. */
internal fun withdrawalPrimaryAction(row: AdminWithdrawal) =
    adminWithdrawalPrimaryAction(row.paymentComplete, row.proofAvailable, row.retryApproved, needsRepay = row.attempts > 0)

/**
 * Any other code is returned unchanged as its own label.
 */
internal fun withdrawalActionLabel(action: String) = when (action) {
    "pay" -> "Payer"
    "repay" -> "Relancer le paiement"
    "confirm" -> "Confirmer le paiement"
    else -> action
}

/**
 * Tapping anywhere on the card toggles expansion. An expanded card shows the request details and a
 * link out through onOpenWeb; a collapsed card shows a hint.
 */
@Composable
internal fun WithdrawalCard(
    withdrawal: AdminWithdrawal,
    family: WithdrawalFamily,
    compact: Boolean,
    fromCache: Boolean,
    selectionMode: Boolean,
    selected: Boolean,
    expanded: Boolean,
    busy: Boolean,
    onToggleSelected: (Boolean) -> Unit,
    onToggleExpanded: () -> Unit,
    onDecide: (String) -> Unit,
    onApproveRetry: () -> Unit,
    onOpenWeb: () -> Unit,
) {
    // The order matters. A confirmed row is SUCCESS even when it still carries an error, an error
    // outranks payment complete, and a row with neither is WARNING.
    val tone = when {
        withdrawal.confirmationComplete -> AdminTone.SUCCESS
        withdrawal.error != null -> AdminTone.ERROR
        withdrawal.paymentComplete -> AdminTone.INFO
        else -> AdminTone.WARNING
    }
    Card(
        modifier = Modifier.fillMaxWidth().animateContentSize().clickable(onClick = onToggleExpanded),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.fillMaxWidth().padding(if (compact) 10.dp else 14.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The checkbox appears only in selection mode and stays disabled for rows that are
                // not selectable.
                if (selectionMode) Checkbox(selected, onToggleSelected, enabled = withdrawal.selectable)
                StatusPill("${family.label} · ${withdrawal.platformCode}", AdminTone.INFO)
                Spacer(Modifier.weight(1f))
                StatusPill(withdrawal.status, tone)
            }
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    // Falls back to the request number when no recipient name is known.
                    Text(withdrawal.recipientName ?: withdrawal.requestNumber, fontWeight = FontWeight.Bold)
                    AdminCopyValue("Téléphone", withdrawal.phone)
                }
                Text(formatXof(withdrawal.amount), fontWeight = FontWeight.Black, fontSize = 20.sp)
            }
            Text("${withdrawal.channel} · ${withdrawal.actor}" + (withdrawal.network?.let { " · $it" } ?: ""), fontSize = 12.sp)
            // traceTon picks the banner tone: echoue gives ERROR, confirme gives SUCCESS, and any
            // other value gives INFO.
            withdrawal.traceTexte?.let { AdminBanner(it, when (withdrawal.traceTon) { "echoue" -> AdminTone.ERROR; "confirme" -> AdminTone.SUCCESS; else -> AdminTone.INFO }) }
            if (expanded) {
                AdminCopyValue("Demande", withdrawal.requestNumber)
                Text("Tentatives : ${withdrawal.attempts}" + (withdrawal.deviceLabel?.let { " · Appareil : $it" } ?: ""), fontSize = 12.sp)
                withdrawal.jobStage?.let { Text("Étape : $it" + (withdrawal.jobMessage?.let { m -> " — $m" } ?: ""), fontSize = 12.sp) }
                withdrawal.traceTelephone?.let { Text("Téléphone tracé : $it", fontSize = 12.sp) }
                withdrawal.traceRaison?.let { Text("Raison : $it", fontSize = 12.sp) }
                withdrawal.error?.let { AdminBanner(it, AdminTone.ERROR) }
                Text("Créé le ${adminExactDateTime(withdrawal.createdAt)} · mis à jour le ${adminExactDateTime(withdrawal.updatedAt)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                AdminInlineButton("Historique ConnectPay", primary = false, modifier = Modifier.fillMaxWidth(), onClick = onOpenWeb)
            } else {
                Text("Touchez pour voir les détails", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
            // A retry waiting for approval must be authorised before any other action.
            if (!withdrawal.confirmationComplete && withdrawal.selectable) {
                // Retry approval goes through onApproveRetry, never through onDecide.
                if (withdrawal.retryApprovalRequired && !withdrawal.retryApproved) {
                    AdminInlineButton("Autoriser la reprise", enabled = !busy && !fromCache, modifier = Modifier.fillMaxWidth(), onClick = onApproveRetry)
                } else {
                    val action = withdrawalPrimaryAction(withdrawal)
                    // With cached data, the button asks for a refresh and is disabled, so no
                    // action runs on a cached row. Otherwise onDecide receives the code chosen by
                    // withdrawalPrimaryAction.
                    AdminInlineButton(if (fromCache) "Actualiser avant d'agir" else withdrawalActionLabel(action), enabled = !busy && !fromCache, modifier = Modifier.fillMaxWidth()) { onDecide(action) }
                }
            }
        }
    }
}
