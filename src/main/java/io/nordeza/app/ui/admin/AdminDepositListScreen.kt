package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nordeza.app.data.AdminRepository
import kotlinx.coroutines.launch
import org.json.JSONObject

/** APPROVED once the server approved it; READY when the payment was received or verified on Management; else WAITING. */
internal fun AdminDeposit.depositFilter(): DepositFilter? = when (status.uppercase()) {
    "APPROVED" -> DepositFilter.APPROVED
    "REJECTED" -> null
    else -> if (receivedAmount != null || managementVerified) DepositFilter.READY else DepositFilter.WAITING
}

@Composable
fun AdminDepositListScreen(modifier: Modifier, source: String, compact: Boolean, embedded: Boolean) {
    val context = LocalContext.current
    val repository = remember(context) { AdminRepository(context) }
    val scope = rememberCoroutineScope()
    val isManagement = source == "management"
    val syncing = remember { mutableStateOf(false) }
    val fromCache = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<Pair<String, AdminTone>?>(null) }
    val refresh = remember { mutableIntStateOf(0) }
    val savedAt = remember { mutableStateOf<Long?>(null) }
    val refreshError = remember { mutableStateOf<String?>(null) }
    val serverReachable = remember { mutableStateOf(true) }
    val deposits = remember { mutableStateOf<List<AdminDeposit>>(emptyList()) }
    val total = remember { mutableIntStateOf(0) }
    val nextCursor = remember { mutableStateOf<String?>(null) }
    val loadingMore = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    val appliedQuery = remember { mutableStateOf("") }
    val platform = remember { mutableStateOf("") }
    val filter = remember(source) { mutableStateOf(if (isManagement) DepositFilter.ALL else DepositFilter.READY) }
    val expandedMap = remember { mutableStateMapOf<String, Boolean>() }
    val busyMap = remember { mutableStateMapOf<String, Boolean>() }
    val selected = remember { mutableStateOf<AdminDeposit?>(null) }
    val amountText = remember { mutableStateOf("") }
    val rejectSelected = remember { mutableStateOf<AdminDeposit?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(source, appliedQuery.value, platform.value, refresh.intValue) {
        loading = true
        repository.deposits(source, appliedQuery.value, platform.value).onSuccess { page ->
            deposits.value = page.json.toAdminDeposits()
            total.intValue = page.json.optInt("total", deposits.value.size)
            nextCursor.value = page.json.optString("nextCursor").takeIf { it.isNotBlank() && it != "null" }
            fromCache.value = page.fromCache
            savedAt.value = page.savedAt
            serverReachable.value = page.serverReachable
            refreshError.value = page.refreshError
            error = null
        }.onFailure { error = it.message ?: "Chargement impossible" }
        loading = false
    }
    // The status filter is applied here; the server only filters by query and platform.
    val visible = deposits.value.filter { filter.value == DepositFilter.ALL || it.depositFilter() == filter.value }
    val counts = deposits.value.groupingBy { it.depositFilter() }.eachCount()

    AdminPullToRefresh(loading, { refresh.intValue++ }, modifier.fillMaxSize()) {
        LazyColumn(
            contentPadding = PaddingValues(if (compact) 10.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(if (compact) 9.dp else 12.dp),
        ) {
            item { AdminDepositSyncItem(scope, repository, syncing, fromCache, notice, refresh)(this) }
            item { SearchField(query, appliedQuery = appliedQuery) }
            item { PlatformFilterRow(deposits.value.map { it.platformCode }.distinct(), platform) }
            item { FilterRow(filter) }
            if (fromCache.value) item { AdminDepositOfflineBannerItem(savedAt, refreshError, serverReachable)(this) }
            notice.value?.let { n -> item { AdminDepositNoticeItem(n, notice)(this) } }
            item {
                AdminDepositSummaryItem(counts[DepositFilter.READY] ?: 0, counts[DepositFilter.WAITING] ?: 0, counts[DepositFilter.APPROVED] ?: 0, isManagement)(this)
            }
            item { VisibleCountLabel(visible) }
            error?.let { message -> item { RetryBannerContent(message, refresh)(this) } }
            if (!loading && error == null && visible.isEmpty()) item { EmptyStateItem(filter) }
            items(visible.size, DepositItemKeyLookup({ (it as AdminDeposit).id }, visible), DepositContentTypeLookup(DepositNullContentType, visible)) {
                DepositItemContent(visible, compact, source, expandedMap, busyMap, isManagement, fromCache, selected, amountText, rejectSelected)(this, it)
            }
            if (nextCursor.value != null) {
                item {
                    AdminDepositLoadMoreItem(scope, repository, source, loadingMore, nextCursor, appliedQuery, platform, deposits, total, fromCache, serverReachable, refreshError, notice)(this)
                }
            }
        }
    }

    // Runs one approve/reject call, shows the server's message and reloads the list.
    fun submit(row: AdminDeposit, dialog: MutableState<AdminDeposit?>, done: String, call: suspend () -> Result<JSONObject>) {
        busyMap[row.id] = true
        scope.launch {
            call().onSuccess {
                notice.value = it.optString("message", done) to AdminTone.SUCCESS
                refresh.intValue++
            }.onFailure { notice.value = (it.message ?: "Action impossible") to AdminTone.ERROR }
            busyMap.remove(row.id)
            dialog.value = null
        }
    }
    selected.value?.let { row ->
        val busy = busyMap[row.id] == true
        AlertDialog(
            onDismissRequest = { if (!busy) selected.value = null },
            title = { Text("Confirmer le dépôt") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Demande ${row.requestNumber} · ${row.phone} · demandé ${formatXof(row.requestedAmount)}")
                    OutlinedTextField(
                        amountText.value, { amountText.value = it.filter(Char::isDigit) },
                        label = { Text("Montant reçu") }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !busy && amountText.value.toIntOrNull() != null,
                    onClick = { submit(row, selected, "Dépôt confirmé") { repository.confirmDeposit(source, row.id, amountText.value.toInt()) } },
                ) { Text(if (busy) "Confirmation…" else "Confirmer") }
            },
            dismissButton = { TextButton(onClick = { selected.value = null }) { Text("Annuler") } },
        )
    }
    rejectSelected.value?.let { row ->
        AlertDialog(
            onDismissRequest = { if (busyMap[row.id] != true) rejectSelected.value = null },
            title = { Text("Rejeter la demande ?") },
            text = { Text("La demande ${row.requestNumber} (${row.phone}, ${formatXof(row.requestedAmount)}) sera rejetée sur Management.") },
            confirmButton = {
                TextButton(
                    enabled = busyMap[row.id] != true,
                    onClick = { submit(row, rejectSelected, "Demande rejetée") { repository.rejectManagementDeposit(row.id) } },
                ) { RejectButtonLabel(busyMap, row) }
            },
            dismissButton = { TextButton(onClick = { rejectSelected.value = null }) { Text("Annuler") } },
        )
    }
}

@Composable
internal fun DepositCard(
    deposit: AdminDeposit,
    compact: Boolean,
    source: String,
    fromCache: Boolean,
    expanded: Boolean,
    busy: Boolean,
    onExpand: () -> Unit,
    onApprove: () -> Unit,
    onReject: (() -> Unit)?,
) {
    val state = deposit.depositFilter()
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.fillMaxWidth().padding(if (compact) 10.dp else 14.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StatusPill(deposit.platformName, AdminTone.INFO)
                Spacer(Modifier.weight(1f))
                StatusPill(
                    state?.label ?: deposit.status,
                    when (state) {
                        DepositFilter.APPROVED -> AdminTone.SUCCESS
                        DepositFilter.READY -> AdminTone.INFO
                        DepositFilter.WAITING -> AdminTone.WARNING
                        else -> AdminTone.ERROR
                    },
                )
            }
            Text("Demande ${deposit.requestNumber}", fontWeight = FontWeight.Bold)
            AdminCopyValue("Téléphone", deposit.phone)
            deposit.userIdentifier?.let { AdminCopyValue("Identifiant client", it) }
            Text(
                "Demandé : ${formatXof(deposit.requestedAmount)} · Reçu : ${deposit.receivedAmount?.let(::formatXof) ?: "—"}",
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                (if (deposit.managementVerified) "Vérifié sur Management" else "Non vérifié sur Management") +
                    if (deposit.hasPaymentProof) " · preuve de paiement reçue" else " · sans preuve de paiement",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
            )
            if (expanded) {
                deposit.network?.let { Text("Réseau : $it", fontSize = 12.sp) }
                Text("Créée le ${adminExactDateTime(deposit.createdAt)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                deposit.managementVerificationError?.let { AdminBanner(it, AdminTone.WARNING) }
                deposit.media.forEach { AdminProofPreview(it) }
            }
            TextButton(onClick = onExpand) { ExpandLabel(expanded) }
            if (state == DepositFilter.READY || state == DepositFilter.WAITING) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    AdminInlineButton("Confirmer", busy, "Traitement…", !fromCache, modifier = Modifier.weight(1f), onClick = onApprove)
                    onReject?.let { AdminInlineButton("Rejeter", enabled = !fromCache && !busy, primary = false, modifier = Modifier.weight(1f), onClick = it) }
                }
            }
        }
    }
}

@Composable
internal fun DepositSummaryCard(ready: Int, waiting: Int, approved: Int, isManagement: Boolean) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(if (isManagement) "Demandes sur Management" else "Paiements à valider", fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(DepositFilter.READY to ready, DepositFilter.WAITING to waiting, DepositFilter.APPROVED to approved).forEach { (f, n) ->
                    Column(Modifier.weight(1f)) {
                        Text("$n", fontWeight = FontWeight.Black, fontSize = 20.sp)
                        Text(f.label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
