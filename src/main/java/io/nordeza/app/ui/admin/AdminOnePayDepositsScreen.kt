/*
 * Shows admins a paged list of OnePay deposits and lets them re-send a pending deposit to the
 * validation robot. The screen keeps all its state in remembered Compose values. An effect keyed
 * on the status, platform and applied search clears the list and loads page one, and it does the
 * same when the refresh counter changes. A 20-second loop, the header, pull-to-refresh, error
 * retry and a successful retry all bump that counter. "Load more" appends the next page by cursor.
 * Each request snapshots its filter and drops the answer if the filter changed before it arrived.
 * loadPage repeats the same load over state holders passed in, and the smaller composables draw
 * chips, cards, header, field, loading and empty states.
 */
package io.nordeza.app.ui.admin

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nordeza.app.data.AdminRepository
import io.nordeza.app.ui.theme.ActiveBlue
import io.nordeza.app.ui.theme.Border
import io.nordeza.app.ui.theme.Success
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Owns every piece of list state itself; `compact` only tightens paddings and spacing, and
 * `onOpenMenu` is handed to the back item.
 */
@Composable
fun AdminOnePayDepositsScreen(
    modifier: Modifier,
    compact: Boolean,
    onOpenMenu: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on the context so recompositions reuse one repository instead of building a new one
    // each time.
    val repo = remember(context) { AdminRepository(context) }
    val scope = rememberCoroutineScope()
    var rows by remember { mutableStateOf<List<AdminFeedItem>>(emptyList()) }
    var status by remember { mutableStateOf(OnePayDepositStatus.ALL) }
    var statusCounts by remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    var platforms by remember { mutableStateOf<List<String>>(emptyList()) }
    var platform by remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    // `query` follows every keystroke, while `appliedQuery` changes only on the keyboard Done
    // action; only the latter is sent and keys the reload effect, so typing alone triggers no
    // request.
    var appliedQuery by remember { mutableStateOf("") }
    var total by remember { mutableIntStateOf(0) }
    // Null means the server reported no further page, which hides the "load more" button.
    var nextCursor by remember { mutableStateOf<String?>(null) }
    // Holds a single id, so opening one card collapses any other.
    var expandedId by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var loadingMore by remember { mutableStateOf(false) }
    var fromCache by remember { mutableStateOf(false) }
    var serverReachable by remember { mutableStateOf(true) }
    var savedAt by remember { mutableStateOf(0L) }
    var notice by remember { mutableStateOf<Pair<String, AdminTone>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Id of the row whose retry request is in flight; while set, other retries are ignored and the
    // timer skips its refresh.
    var busyId by remember { mutableStateOf<String?>(null) }
    // Only a change of this counter matters, not its value: each increment restarts the reload
    // effect.
    var refreshKey by remember { mutableIntStateOf(0) }

    // An empty cursor loads the first page and replaces `rows`; a non-empty one appends. It does
    // not set `loading` or `loadingMore` itself, so callers set the matching flag before calling.
    fun load(cursor: String = "") {
        // Snapshot of the filter at launch time, compared with the live values once the repository
        // answers.
        val filter = Triple(status, platform, appliedQuery)
        scope.launch {
            repo.tools(
                "onepay-deposits",
                query = appliedQuery,
                cursor = cursor,
                status = status.api,
                platform = platform,
            ).also {
                // An answer for a filter changed meanwhile is dropped: the newer load fills the list.
                if (filter != Triple(status, platform, appliedQuery)) return@launch
            }.onSuccess {
                val next = it.json.toAdminFeedItems()
                // Appended pages are merged by id and the first occurrence wins, e.g. rows [a, b]
                // plus page [b, c] gives [a, b, c] with the earlier b kept, so LazyColumn keys
                // stay unique.
                rows = if (cursor.isBlank()) next else (rows + next).distinctBy { item -> item.id }
                // Falls back to the number of rows held when the answer carries no total.
                total = it.json.optInt("total", rows.size)
                // A missing key reads as an empty string and a JSON null reads as the text "null"
                // through optString; both end pagination.
                nextCursor = it.json.optString("nextCursor").takeIf { value -> value.isNotBlank() && value != "null" }
                // Entries that are not objects or have a blank code are skipped, and a missing
                // array gives an empty list.
                platforms = it.json.optJSONArray("availablePlatforms")?.let { values ->
                    buildList {
                        for (index in 0 until values.length()) {
                            values.optJSONObject(index)?.optString("code")?.takeIf { code -> code.isNotBlank() }?.let(::add)
                        }
                    }
                }.orEmpty()
                // A missing statusCounts object yields an empty map, so chips show plain labels.
                statusCounts = it.json.optJSONObject("statusCounts").toIntMap()
                fromCache = it.fromCache
                serverReachable = it.serverReachable
                savedAt = it.savedAt
                // The error clears only on success; a failed load keeps the rows already shown and
                // sets the message.
                error = null
            }.onFailure { throwable ->
                error = throwable.message ?: "Chargement impossible"
            }
            // Reached after success or failure, but not when a stale answer returned early above;
            // the newer load then resets both flags.
            loading = false
            loadingMore = false
        }
    }

    // Rows are emptied first so results from the previous filter never show under the new one.
    // `load` launches in the screen scope rather than this effect's scope, so restarting the
    // effect does not cancel the older request, which is why `load` checks the filter.
    LaunchedEffect(status, platform, appliedQuery, refreshKey) {
        loading = true
        rows = emptyList()
        load()
    }
    // Keyed on Unit, so it runs once while the screen stays composed and stops when it leaves.
    LaunchedEffect(Unit) {
        // Rafraîchit la liste toutes les 20 s, sauf pendant une relance.
        while (true) {
            delay(20_000)
            // Skipped during a retry so the list is not rebuilt under the card showing progress.
            if (busyId == null) refreshKey++
        }
    }

    AdminPullToRefresh(loading, { refreshKey++ }, modifier.fillMaxSize()) {
    Column(Modifier.fillMaxSize()) {
        AdminHeader("Dépôts 1WIN", "OnePay · statut, recherche et relance", onRefresh = { refreshKey++ })
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(if (compact) 10.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(if (compact) 9.dp else 12.dp),
        ) {
            item { AdminOnePayBackItem(onOpenMenu)(this) }
            // A dismissible banner for retry results; closing it sets the notice back to null.
            notice?.let { value -> item { AdminBanner(value.first, value.second, "Fermer") { notice = null } } }
            // Stale local data is shown as a warning when the server could be reached and as an
            // error when it could not; the save time is appended only when a positive timestamp
            // exists.
            if (fromCache) {
                item {
                    AdminBanner(
                        "Affichage local enregistré" +
                            if (savedAt > 0L) " · ${adminExactDateTime(savedAt)}" else "",
                        if (serverReachable) AdminTone.WARNING else AdminTone.ERROR,
                    )
                }
            }
            item {
                AdminSectionHeader(
                    "Dépôts 1WIN",
                    "$total au total · ${status.label}" + if (platform.isNotBlank()) " · $platform" else "",
                    Icons.Filled.AccountBalanceWallet,
                )
            }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    OnePayDepositStatus.values().forEach {
                        // Counts are keyed "deposit:" plus the lowercased api value, e.g. an api
                        // value PENDING looks up "deposit:pending"; without a count the chip shows
                        // the bare label.
                        val count = statusCounts["deposit:${it.api.lowercase()}"]
                        OnePayFilterChip(
                            if (count != null) "${it.label} ($count)" else it.label,
                            selected = status == it,
                        ) { status = it }
                    }
                }
            }
            // With one platform or none, a platform filter could not narrow anything, so the row
            // is omitted.
            if (platforms.size > 1) {
                item {
                    // La première puce remet le filtre vide pour afficher toutes les plateformes.
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        OnePayFilterChip("Toutes", selected = platform.isBlank()) { platform = "" }
                        platforms.forEach {
                            OnePayFilterChip(it, selected = platform == it) { platform = it }
                        }
                    }
                }
            }
            item {
                AdminTextField(
                    value = query,
                    label = "Recherche profil / téléphone / ID",
                    placeholder = "Saisissez au moins 2 caractères, puis appuyez sur Entrée",
                    singleLine = true,
                    leadingIcon = Icons.Filled.Person,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = {
                        val cleaned = query.trim()
                        if (cleaned.isEmpty() || cleaned.length >= 2) appliedQuery = cleaned
                    }),
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The indicator sits above the other items, so it shows even while the rows are
            // cleared during a reload.
            if (loading) item { AdminLoading("Lecture de la base…") }
            error?.let { message ->
                item {
                    AdminEmpty(
                        Icons.Filled.Warning,
                        "API indisponible",
                        message,
                    ) { refreshKey++ }
                }
            }
            // The empty state needs all three conditions, so it never shows during a load or
            // alongside the error item.
            if (!loading && error == null && rows.isEmpty()) {
                item {
                    AdminEmpty(
                        Icons.Filled.AccountBalanceWallet,
                        "Aucun dépôt trouvé",
                        "Modifiez le statut, la plateforme ou la recherche.",
                    )
                }
            }
            // Ids are a valid key here because every merge in `load` deduplicates by id.
            items(rows, key = { it.id }) { row ->
                OnePayDepositCard(
                    item = row,
                    compact = compact,
                    expanded = expandedId == row.id,
                    busy = busyId == row.id,
                    fromCache = fromCache,
                    onClick = {
                        expandedId = if (expandedId == row.id) null else row.id
                    },
                    onRetry = {
                        if (fromCache) {
                            // Acting on cached rows is refused with a warning, since the deposit's
                            // real status may have changed.
                            notice = "Données anciennes : actualisez la liste avant de relancer le robot." to AdminTone.WARNING
                            return@OnePayDepositCard
                        }
                        if (busyId != null) return@OnePayDepositCard
                        busyId = row.id
                        scope.launch {
                            // A missing external id is sent as an empty string.
                            repo.retryOnePayDeposit(row.externalId.orEmpty())
                                .onSuccess {
                                    notice = "Demande de validation envoyée au robot." to AdminTone.SUCCESS
                                    // Reloads the list so the retried deposit shows its new
                                    // status.
                                    refreshKey++
                                }
                                .onFailure {
                                    notice = (it.message ?: "Relance impossible") to AdminTone.ERROR
                                }
                            // Cleared after success and failure alike, which re-enables retries
                            // and the timed refresh.
                            busyId = null
                        }
                    },
                )
            }
            // Disabled while a page is loading, so one cursor cannot be requested twice by
            // repeated taps.
            if (nextCursor != null) {
                item {
                    Button(
                        onClick = {
                            loadingMore = true
                            load(nextCursor.orEmpty())
                        },
                        enabled = !loadingMore,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.surface,
                            contentColor = MaterialTheme.colorScheme.onSurface,
                        ),
                        border = BorderStroke(1.dp, Border),
                    ) {
                        // The spinner and spacer appear only while the next page loads.
                        if (loadingMore) {
                            CircularProgressIndicator(Modifier.size(17.dp), strokeWidth = 2.dp)
                            Spacer(Modifier.width(9.dp))
                        }
                        Text(if (loadingMore) "Chargement…" else "Afficher plus de dépôts", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
    }
}

/**
 * A selected chip is filled with ActiveBlue with a bold white label; an unselected one uses the
 * surface color with a Border outline and medium weight.
 */
@Composable
internal fun OnePayFilterChip(text: String, selected: Boolean, onClick: () -> Unit) {
    AssistChip(
        onClick = onClick,
        label = { Text(text, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium) },
        colors = AssistChipDefaults.assistChipColors(
            containerColor = if (selected) ActiveBlue else MaterialTheme.colorScheme.surface,
            labelColor = if (selected) Color.White else MaterialTheme.colorScheme.onSurface,
        ),
        border = AssistChipDefaults.assistChipBorder(
            enabled = true,
            borderColor = if (selected) ActiveBlue else Border,
        ),
    )
}

/**
 * Reads the status case-insensitively by uppercasing it once, and every later check compares
 * against that uppercased value.
 */
@Composable
internal fun OnePayDepositCard(
    item: AdminFeedItem,
    compact: Boolean,
    expanded: Boolean,
    busy: Boolean,
    fromCache: Boolean,
    onClick: () -> Unit,
    onRetry: () -> Unit,
) {
    val api = item.status.uppercase()
    // APPROVING and PENDING are warnings, REJECTED and UNKNOWN are errors, and anything else,
    // including GONE, is neutral.
    val tone = when (api) {
        "APPROVING" -> AdminTone.WARNING
        "APPROVED" -> AdminTone.SUCCESS
        "REJECTED" -> AdminTone.ERROR
        "UNKNOWN" -> AdminTone.ERROR
        "PENDING" -> AdminTone.WARNING
        else -> AdminTone.NEUTRAL
    }
    // Statuses not listed are shown as their uppercased raw text, e.g. "refunded" becomes
    // "REFUNDED".
    val label = when (api) {
        "APPROVING" -> "Validation en cours"
        "APPROVED" -> "Approuvé"
        "REJECTED" -> "Rejeté"
        "UNKNOWN" -> "À vérifier"
        "PENDING" -> "En attente"
        "GONE" -> "Disparu"
        else -> api
    }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            // La carte entière est cliquable.
            .animateContentSize()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        // Approved cards use the tighter 10.dp padding even when not compact.
        Column(
            Modifier.fillMaxWidth().padding(if (compact || api == "APPROVED") 10.dp else 14.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            // The platform code always takes the left pill, and the weighted spacer pushes the
            // status to the right edge.
            Row(verticalAlignment = Alignment.Top) {
                StatusPill(item.platformCode, AdminTone.INFO)
                Spacer(Modifier.weight(1f))
                // Les dépôts approuvés affichent un libellé discret au lieu d'une pastille.
                if (api == "APPROVED") {
                    Text("Approuvé", color = Success, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                } else {
                    StatusPill(label, tone)
                }
            }
            Text(
                "Heure : ${adminExactDateTime(item.at)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text(item.title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The contact slot shows the phone, or else the account number, labelled by
                    // whether a phone exists.
                    val phone = item.phone ?: item.accountNumber
                    if (!phone.isNullOrBlank()) {
                        AdminCopyValue(if (item.phone != null) "Téléphone" else "Compte", phone)
                    } else {
                        Text("Client non renseigné", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                item.amount?.let {
                    Text(
                        formatXof(it),
                        fontWeight = FontWeight.Black,
                        fontSize = 20.sp,
                    )
                }
            }
            // Shown only when it differs from the value already in the contact slot: with no phone
            // the account fills that slot and is skipped here, while phone "0700" and account "A1"
            // show both.
            item.accountNumber?.takeIf { it != (item.phone ?: item.accountNumber) }?.let { AdminCopyValue("Identifiant client", it) }
            item.externalId?.let { AdminCopyValue("ID transaction 1WIN", it) }
            // Network, reception time, validator and detail appear only on the expanded card.
            if (expanded) {
                item.network?.let { Text("Réseau : $it", fontSize = 12.sp) }
                Text(
                    "Reçue le ${adminExactDateTime(item.at)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                )
                if (api == "APPROVED") {
                    Text(
                        "Validée par : ${item.actor}",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                item.detail?.let {
                    // Details are shown as an error for UNKNOWN deposits and as a warning for
                    // every other status.
                    AdminBanner(it, if (api == "UNKNOWN") AdminTone.ERROR else AdminTone.WARNING)
                }
            }
            // Only pending deposits get the retry button, disabled with a different text on cached
            // data; other cards show a tap hint while collapsed.
            if (api == "PENDING") {
                AdminInlineButton(
                    text = if (fromCache) "Actualiser avant d'agir" else "Relancer le robot",
                    loading = busy,
                    loadingLabel = "Validation 1WIN…",
                    enabled = !fromCache,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onRetry,
                )
            } else if (!expanded) {
                Text("Touchez pour voir les détails", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Copies every key of the object; values that are not numbers become 0 through optInt's default,
 * and a null object gives an empty map.
 */
private fun JSONObject?.toIntMap(): Map<String, Int> {
    if (this == null) return emptyMap()
    val values = mutableMapOf<String, Int>()
    val keys = keys()
    while (keys.hasNext()) {
        val key = keys.next()
        values[key] = optInt(key)
    }
    return values
}

/** Same first-page / next-page load as the screen's local load, for AdminOnePayLoadMoreItem. */
internal fun loadPage(
    scope: CoroutineScope, repository: AdminRepository, appliedQuery: MutableState<String>, status: MutableState<OnePayDepositStatus>,
    platform: MutableState<String>, rows: MutableState<List<AdminFeedItem>>, total: MutableIntState, nextCursor: MutableState<String?>,
    platforms: MutableState<List<String>>, statusCounts: MutableState<Map<String, Int>>, fromCache: MutableState<Boolean>,
    serverReachable: MutableState<Boolean>, savedAt: MutableState<Long>, error: MutableState<String?>, loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>, beforeCursor: String = "",
) {
    // The same snapshot-and-compare as in the screen's `load`, reading the filter through the
    // holders both at launch and after the answer.
    val filter = Triple(status.value, platform.value, appliedQuery.value)
    scope.launch {
        repository.tools("onepay-deposits", query = appliedQuery.value, cursor = beforeCursor, status = status.value.api, platform = platform.value)
            // An answer for a filter changed meanwhile is dropped: the newer load fills the list.
            .also { if (filter != Triple(status.value, platform.value, appliedQuery.value)) return@launch }
            .onSuccess {
                val next = it.json.toAdminFeedItems()
                // A blank cursor replaces the rows; otherwise the page is appended and
                // deduplicated by id, keeping first occurrences.
                rows.value = if (beforeCursor.isBlank()) next else (rows.value + next).distinctBy { item -> item.id }
                total.intValue = it.json.optInt("total", rows.value.size)
                nextCursor.value = it.json.optString("nextCursor").takeIf { value -> value.isNotBlank() && value != "null" }
                val values = it.json.optJSONArray("availablePlatforms")
                // When the array is missing the index range is empty, so the result is an empty
                // list; blank codes are dropped.
                platforms.value = (0 until (values?.length() ?: 0)).mapNotNull { index -> values?.optJSONObject(index)?.optString("code")?.takeIf { code -> code.isNotBlank() } }
                statusCounts.value = it.json.optJSONObject("statusCounts").toIntMap()
                fromCache.value = it.fromCache
                serverReachable.value = it.serverReachable
                savedAt.value = it.savedAt
                error.value = null
            }.onFailure { throwable -> error.value = throwable.message ?: "Chargement impossible" }
        // Not reached for a stale answer, because the early return above skips it.
        loading.value = false
        loadingMore.value = false
    }
}

/**
 * The icon is decorative, so it carries no content description.
 */
@Composable
internal fun AdminSectionHeader(title: String, subtitle: String, icon: ImageVector) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Icon(icon, contentDescription = null, tint = ActiveBlue)
        Column {
            Text(title, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
    }
}

/**
 * Passes every argument straight to OutlinedTextField and adds only the shape and the text
 * wrappers for label and placeholder.
 */
@Composable
internal fun AdminTextField(
    value: String,
    label: String,
    placeholder: String,
    singleLine: Boolean,
    leadingIcon: ImageVector,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value, onValueChange, modifier, label = { Text(label) }, placeholder = { Text(placeholder) },
        leadingIcon = { Icon(leadingIcon, contentDescription = null) }, keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions, singleLine = singleLine, shape = RoundedCornerShape(14.dp),
    )
}

@Composable
internal fun AdminLoading(text: String) {
    // Draws a small spinner beside a muted message across the full width.
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * The "Réessayer" button appears only when a retry callback is passed; without one the item is
 * purely informative.
 */
@Composable
internal fun AdminEmpty(icon: ImageVector, title: String, message: String, onRetry: (() -> Unit)? = null) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        AdminEmptyState(title, message)
        onRetry?.let { AdminInlineButton("Réessayer", primary = false, onClick = it) }
    }
}
