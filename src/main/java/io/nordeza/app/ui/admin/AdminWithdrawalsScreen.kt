/*
 * Admin screen for working through withdrawal requests. The chosen family, view, stage, platform
 * and search live in remembered Compose state, and a LaunchedEffect keyed on those values loads
 * the first page from AdminRepository whenever one of them changes. The loaded page fills the
 * rows, totals, platform list and next cursor, and every state holder is passed to
 * AdminWithdrawalsColumnContent. Selecting rows brings up a bottom panel that groups them by
 * primary action. Picking a group opens a confirmation dialog, and its confirm button submits one
 * job per row to actionRunner. When a batch ends, actionRunner.revision changes and the list
 * reloads.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nordeza.app.data.AdminRepository

/**
 * api is the family code sent to repository.withdrawals and withdrawalOperation. label is shown in
 * the tabs, the summary eyebrow, the cards and the scan dialog.
 */
enum class WithdrawalFamily(val api: String, val label: String) { MANAGEMENT("management", "Management"), ONEPAY("onepay", "1WIN") }

/**
 * status is passed to repository.withdrawals right after the family code. label appears in the
 * summary eyebrow and the results header, and HISTORY selects the history icon.
 */
enum class WithdrawalView(val label: String, val status: String) { PENDING("À traiter", "pending"), HISTORY("Historique", "history") }

/** Sent as the "stage" of the list. */
enum class WithdrawalFilter(val label: String, val stage: String) {
    /**
     * ALL is left out of the summary eyebrow. The other labels appear there after the platform.
     */
    ALL("Tous", "all"), PAY("À payer", "pay"), CONFIRM("À confirmer", "confirm"), RETRY("Reprise à autoriser", "retry")
}

@Composable
fun AdminWithdrawalsScreen(
    modifier: Modifier,
    compact: Boolean,
    access: AdminAccess,
    onOpenWeb: (String) -> Unit,
    actionRunner: AdminActionRunner,
) {
    val context = LocalContext.current
    // Keyed on context, so a new repository is built only when the Context changes, not on every
    // recomposition.
    val repository = remember(context) { AdminRepository(context) }
    val scope = rememberCoroutineScope()
    // Families the account may work on; without either flag the screen still reads Management.
    val families = WithdrawalFamily.entries.filter { if (it == WithdrawalFamily.MANAGEMENT) access.canUseManagementWithdrawals else access.canUse1WinWithdrawals }
    // Starts on the first allowed family, and the fallback to Management covers an empty families
    // list. It is remembered without keys, so a later change in access does not move it.
    val family = remember { mutableStateOf(families.firstOrNull() ?: WithdrawalFamily.MANAGEMENT) }
    // Both totals come from the server response when it has them, and otherwise from the loaded
    // page.
    val total = remember { mutableIntStateOf(0) }
    val totalAmount = remember { mutableIntStateOf(0) }
    val refreshing = remember { mutableStateOf(false) }
    val platform = remember { mutableStateOf("") }
    val view = remember { mutableStateOf(WithdrawalView.PENDING) }
    val filter = remember { mutableStateOf(WithdrawalFilter.ALL) }
    val availablePlatforms = remember { mutableStateOf(emptyList<String>()) }
    val rows = remember { mutableStateOf(emptyList<AdminWithdrawal>()) }
    val selectionMode = remember { mutableStateOf(false) }
    val selectedIds = remember { mutableStateOf(emptySet<String>()) }
    val decision = remember { mutableStateOf<WithdrawalDecision?>(null) }
    val localBusy = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<Pair<String, AdminTone>?>(null) }
    // A plain counter: bumping it changes a key of the LaunchedEffect and forces a reload even
    // when no filter changed.
    val refresh = remember { mutableIntStateOf(0) }
    // True when the last page came from the repository cache. The panel buttons and the card
    // action buttons are disabled while it holds.
    val fromCache = remember { mutableStateOf(false) }
    val savedAt = remember { mutableStateOf<Long?>(null) }
    val serverReachable = remember { mutableStateOf(true) }
    val query = remember { mutableStateOf("") }
    // query holds the typed text, but only appliedQuery is an effect key, so typing alone fetches
    // nothing.
    val appliedQuery = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val expandedId = remember { mutableStateOf<String?>(null) }
    // Cursor for the next page, or null when the server gave none. It is rewritten on each
    // first-page load.
    val nextCursor = remember { mutableStateOf<String?>(null) }
    val loadingMore = remember { mutableStateOf(false) }
    // Covers both a local operation and a running action batch, so buttons stay disabled during
    // either.
    val busy = localBusy.value || actionRunner.running
    val visible = rows.value
    // Only selectable rows count toward the selection, and ids kept from earlier that are no
    // longer among them are ignored. allSelected needs at least one selectable row: 3 selectable
    // rows with all 3 ids selected give true, and 0 selectable rows give false.
    val selectableRows = visible.filter { it.selectable }
    val selectedRows = selectableRows.filter { it.id in selectedIds.value }
    val allSelected = selectableRows.isNotEmpty() && selectedRows.size == selectableRows.size

    // First page, reloaded on each family, view, stage, platform or search change, on refresh and
    // after each finished batch of the action runner. Rows still shown are kept while it loads.
    LaunchedEffect(family.value, view.value, filter.value, platform.value, appliedQuery.value, refresh.intValue, actionRunner.revision) {
        // With no rows shown, a load sets the full loading state. With rows already on screen it
        // only sets refreshing, which drives the refresh indicators of the summary and the results
        // header.
        if (rows.value.isEmpty()) loading.value = true else refreshing.value = true
        repository.withdrawals(appliedQuery.value, platform.value, family.value.api, view.value.status, filter.value.stage, "").onSuccess { page ->
            rows.value = page.json.toAdminWithdrawals()
            // When the server omits the totals, the page's own count and sum are used instead. For
            // example, 20 rows summing 150000 give total 20 and totalAmount 150000.
            total.intValue = page.json.optInt("total", rows.value.size)
            totalAmount.intValue = page.json.optInt("totalAmount", rows.value.sumOf { it.amount })
            // Codes are read from each object's code field. Blank codes and entries that are not
            // objects are dropped, and duplicates are removed, so [{code:A},{code:A},{code:""}]
            // gives [A]. A missing array gives an empty list.
            availablePlatforms.value = page.json.optJSONArray("availablePlatforms")?.let { codes ->
                (0 until codes.length()).mapNotNull { codes.optJSONObject(it)?.optString("code")?.takeIf(String::isNotBlank) }.distinct()
            }.orEmpty()
            // optString returns an empty string for a missing key and the text null for a JSON
            // null. Both cases leave nextCursor null.
            nextCursor.value = page.json.optString("nextCursor").takeIf { it.isNotBlank() && it != "null" }
            fromCache.value = page.fromCache
            savedAt.value = page.savedAt
            serverReachable.value = page.serverReachable
            // On failure, the rows, totals and cursor keep their previous values and only error
            // changes.
            error.value = null
        }.onFailure { error.value = it.message ?: "Chargement impossible" }
        // Both flags drop whether the call succeeded or failed.
        loading.value = false
        refreshing.value = false
    }

    Box(modifier) {
        // Content receives the MutableState holders themselves, so changes made inside it reach
        // the keys of the effect above.
        AdminWithdrawalsColumnContent(
            compact, selectedRows, family, families, busy, scope, repository, selectableRows, allSelected, visible, onOpenWeb,
            total, totalAmount, refreshing, platform, view, filter, availablePlatforms, rows, selectionMode, selectedIds,
            decision, localBusy, notice, refresh, fromCache, savedAt, serverReachable, query, appliedQuery, loading, error,
            expandedId, nextCursor, loadingMore,
        ).Content()
        // The list keeps 150 dp of bottom padding while rows are selected, so this panel hides none.
        if (selectedRows.isNotEmpty()) {
            Card(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(12.dp), shape = RoundedCornerShape(18.dp), elevation = CardDefaults.cardElevation(6.dp)) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Shows the count and sum of the selected rows. For example, two rows of 5000
                    // and 2500 show "2 sélectionné(s)" followed by formatXof(7500).
                    Text("${selectedRows.size} sélectionné(s) · ${formatXof(selectedRows.sumOf { it.amount })}", fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One button per primary action among the selected rows, for those rows.
                        selectedRows.groupBy(::withdrawalPrimaryAction).forEach { (action, group) ->
                            AdminInlineButton("${withdrawalActionLabel(action)} · ${group.size}", enabled = !busy && !fromCache.value, modifier = Modifier.weight(1f)) {
                                // Only opens the dialog below for this group; nothing is sent
                                // until Confirmer is tapped.
                                decision.value = WithdrawalDecision(action, group)
                            }
                        }
                    }
                }
            }
        }
    }

    decision.value?.let { pending ->
        val label = if (pending.action == "scan") "Scanner ${family.value.label}" else withdrawalActionLabel(pending.action)
        AlertDialog(
            onDismissRequest = { decision.value = null },
            title = { Text(label) },
            text = { Text(if (pending.action == "scan") "Lancer le scan des retraits ${family.value.label} ?" else "${pending.rows.size} retrait(s) · ${formatXof(pending.rows.sumOf { it.amount })}") },
            confirmButton = {
                TextButton(onClick = {
                    decision.value = null
                    // One action per row, so the "Résultats" banner reports each row; the list
                    // reloads when the batch ends (actionRunner.revision).
                    actionRunner.submit(
                        label,
                        if (pending.action == "scan") {
                            // A scan is a single job for the whole family. Its result is the
                            // server message, or "Scan lancé" when the response has none.
                            listOf(label to suspend { repository.withdrawalOperation(family.value.api, "scan").map { it.optString("message", "Scan lancé") } })
                        } else {
                            // Each job is labelled by request number and phone, and sends the
                            // row's id, action and network with confirmed = true. The server
                            // message, or "Demande envoyée", becomes the job's result.
                            pending.rows.map { row ->
                                "${row.requestNumber} · ${row.phone}" to suspend {
                                    repository.withdrawalAction(row.id, pending.action, row.network, confirmed = true).map { it.optString("message", "Demande envoyée") }
                                }
                            }
                        },
                    )
                    AdminWithdrawalsLeaveSelection(selectionMode, selectedIds)()
                }) { Text("Confirmer") }
            },
            dismissButton = { TextButton(onClick = { decision.value = null }) { Text("Annuler") } },
        )
    }
}

/**
 * The eyebrow joins the family, the view, the platform when it is not blank and the stage when it
 * is not ALL, then upper-cases the result. Management, À traiter, platform X and PAY give
 * "MANAGEMENT · À TRAITER · X · À PAYER". The count stays singular for 0 or 1.
 */
@Composable
internal fun AdminSummary(total: Int, totalAmount: Int, refreshing: Boolean, family: WithdrawalFamily, platform: String, view: WithdrawalView, filter: WithdrawalFilter) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            SectionEyebrow(listOfNotNull(family.label, view.label, platform.ifBlank { null }, filter.takeIf { it != WithdrawalFilter.ALL }?.label).joinToString(" · ").uppercase())
            Text("$total retrait${if (total > 1) "s" else ""}", fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(formatXof(totalAmount), fontSize = 20.sp, fontWeight = FontWeight.Black)
            if (refreshing) LinearProgressIndicator(Modifier.fillMaxWidth())
        }
    }
}

/**
 * The selected tab falls back to index 0 when the current family is not in families.
 */
@Composable
internal fun AdminFamilyTabs(
    families: List<WithdrawalFamily>, family: MutableState<WithdrawalFamily>, platform: MutableState<String>,
    availablePlatforms: MutableState<List<String>>, rows: MutableState<List<AdminWithdrawal>>, filter: MutableState<WithdrawalFilter>,
    view: MutableState<WithdrawalView>, selectionMode: MutableState<Boolean>, selectedIds: MutableState<Set<String>>,
) {
    AdminViewTabs(families.map { it.label }, families.indexOf(family.value).coerceAtLeast(0)) { index ->
        // Each family has its own platforms and queue: nothing chosen under the previous one stays.
        if (families[index] != family.value) {
            family.value = families[index]
            platform.value = ""
            availablePlatforms.value = emptyList()
            // Clearing rows makes the next load show the full loading state instead of the
            // previous family's rows.
            rows.value = emptyList()
            filter.value = WithdrawalFilter.ALL
            view.value = WithdrawalView.PENDING
            AdminWithdrawalsLeaveSelection(selectionMode, selectedIds)()
        }
    }
}

/**
 * Stateless: the caller owns the selected index and decides what a tap does, and each tab reports
 * its own index.
 */
@Composable
internal fun AdminViewTabs(labels: List<String>, selectedIndex: Int, onSelected: (Int) -> Unit) {
    TabRow(selectedIndex) {
        labels.forEachIndexed { index, label -> Tab(index == selectedIndex, { onSelected(index) }, text = { Text(label) }) }
    }
}

/**
 * Outside selection mode, a single button enters it and is disabled when no row is selectable.
 * Inside selection mode, one button switches between all selectable rows and none, and another
 * hands the selection state to AdminWithdrawalsLeaveSelection.
 */
@Composable
internal fun AdminSelectionBar(
    selectableRows: List<AdminWithdrawal>, selectedRows: List<AdminWithdrawal>, allSelected: Boolean,
    selectionMode: MutableState<Boolean>, selectedIds: MutableState<Set<String>>,
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!selectionMode.value) {
            AdminInlineButton("Sélectionner", enabled = selectableRows.isNotEmpty(), primary = false, modifier = Modifier.weight(1f)) { selectionMode.value = true }
        } else {
            AdminInlineButton(if (allSelected) "Tout désélectionner" else "Tout sélectionner (${selectableRows.size})", primary = false, modifier = Modifier.weight(1f)) {
                // Selecting all replaces the set with the ids of the selectable rows, which drops
                // any earlier ids that are not among them.
                selectedIds.value = if (allSelected) emptySet() else selectableRows.map { it.id }.toSet()
            }
            AdminInlineButton("Quitter la sélection (${selectedRows.size})", primary = false, modifier = Modifier.weight(1f), onClick = AdminWithdrawalsLeaveSelection(selectionMode, selectedIds))
        }
    }
}

/**
 * Compares the loaded rows with the server total, for example "20 affichés sur 57". The word stays
 * singular for 0 or 1 row.
 */
@Composable
internal fun AdminResultsHeader(visible: List<AdminWithdrawal>, view: WithdrawalView, total: Int, refreshing: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("${view.label} · ${visible.size} affiché${if (visible.size > 1) "s" else ""} sur $total", fontSize = 17.sp, fontWeight = FontWeight.Bold)
        if (refreshing) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
    }
}

/**
 * fontSize is given in sp.
 */
@Composable
internal fun LoadingVisibleCard(fontSize: Int) {
    Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(17.dp), strokeWidth = 2.dp)
        Text("Chargement des retraits…", fontSize = fontSize.sp)
    }
}

/**
 * HISTORY gets the history icon and every other view gets the schedule icon. The icon is
 * decorative, so it has no content description.
 */
@Composable
internal fun WithdrawalViewIcon(view: WithdrawalView) =
    Icon(if (view == WithdrawalView.HISTORY) Icons.Rounded.History else Icons.Rounded.Schedule, contentDescription = null)

/**
 * Small, bold, muted label with wide letter spacing, used as the summary eyebrow.
 */
@Composable
internal fun SectionEyebrow(text: String) =
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
