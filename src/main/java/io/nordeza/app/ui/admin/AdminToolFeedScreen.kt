/*
 * Builds an admin feed screen that fetches a page of AdminFeedItem rows through
 * AdminRepository.tools and shows them in a LazyColumn. The list has a search field, source and
 * direction filters for the "sms" kind, a count summary, loading, error and empty states, and a
 * load-more button. The screen keeps its state in remembered MutableStates keyed by the feed kind.
 * Changing the applied query, a filter or reloadKey restarts the fetch. Each row is drawn either
 * as a chat-like bubble with a validate action or as an expandable card with copyable fields and
 * proof images. buildFeedList draws the same pieces into a caller's LazyListScope from state the
 * caller owns.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.nordeza.app.data.AdminRepository
import io.nordeza.app.data.NordezaPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Messages, Recherche ("sms") and Réclamations ("claims"): the same list as the tool feeds. */
@Composable
fun AdminFeedScreen(modifier: Modifier, api: String, title: String, subtitle: String, compact: Boolean, onOpenMenu: (() -> Unit)?) =
    AdminToolFeedScreen(modifier, api, title, subtitle, compact, null, onOpenMenu)

/**
 * Full feed screen. AdminFeedScreen calls it with a null note, and a non-null note adds an
 * instruction item above the search field.
 */
@Composable
fun AdminToolFeedScreen(
    modifier: Modifier,
    api: String,
    title: String,
    subtitle: String,
    compact: Boolean,
    note: String?,
    onOpenMenu: (() -> Unit)?
) {
    // Every remembered state below is keyed by kind, so switching to another feed starts over with
    // empty rows, an empty query and "all" filters.
    val kind = api
    val context = LocalContext.current
    val repository = remember(context) { AdminRepository(context) }
    val scope = rememberCoroutineScope()
    // The rows, query, total, cursor, loading-more, error and filter states are kept as
    // MutableState objects and not only as delegates, because AdminLoadMoreButton receives the
    // holders themselves to read and write them.
    val rowsState = remember(kind) { mutableStateOf<List<AdminFeedItem>>(emptyList()) }
    var rows by rowsState
    // query holds the text being typed and appliedQuery holds the text last submitted; only
    // appliedQuery is a key of the fetch effect, so typing alone never triggers a request.
    var query by remember(kind) { mutableStateOf("") }
    val appliedQueryState = remember(kind) { mutableStateOf("") }
    var appliedQuery by appliedQueryState
    val totalState = remember(kind) { mutableIntStateOf(0) }
    var total by totalState
    val nextCursorState = remember(kind) { mutableStateOf<String?>(null) }
    var nextCursor by nextCursorState
    // loading starts true so the first frame shows progress. It also makes the resume refresh
    // ignore the ON_RESUME delivered on first composition while the initial fetch is about to run.
    var loading by remember(kind) { mutableStateOf(true) }
    val loadingMoreState = remember(kind) { mutableStateOf(false) }
    val loadingMore by loadingMoreState
    var fromCache by remember(kind) { mutableStateOf(false) }
    var serverReachable by remember(kind) { mutableStateOf(true) }
    var cachedAt by remember(kind) { mutableStateOf(0L) }
    val errorState = remember(kind) { mutableStateOf<String?>(null) }
    var error by errorState
    // Incrementing this counter is how header, retry, resume and validation trigger a refetch with
    // otherwise unchanged inputs.
    var reloadKey by remember(kind) { mutableIntStateOf(0) }
    var expandedId by remember(kind) { mutableStateOf<String?>(null) }
    val sourceFilterState = remember(kind) { mutableStateOf("all") }
    var sourceFilter by sourceFilterState
    val directionFilterState = remember(kind) { mutableStateOf("all") }
    var directionFilter by directionFilterState
    // Reload on resume unless a load is already running
    AdminResumeRefresh { if (!loading && !loadingMore) reloadKey++ }

    // Any change of these keys cancels the running fetch and starts a new one, so only the latest
    // query and filter combination writes into the state.
    LaunchedEffect(kind, appliedQuery, reloadKey, sourceFilter, directionFilter) {
        loading = true
        // Clearing the cursor first hides the load-more button while page one is refetched, so a
        // stale cursor is not used against new filters.
        nextCursor = null
        repository.tools(
            kind,
            appliedQuery,
            source = sourceFilter,
            direction = directionFilter
        ).onSuccess {
            rows = it.json.toAdminFeedItems()
            // When the response has no "total", the count of returned rows is used, so 20 rows
            // give "20 / 20".
            total = it.json.optInt("total", rows.size)
            // optString returns "" for a missing key and "null" for a JSON null, and both mean
            // there is no further page.
            nextCursor = it.json.optString("nextCursor").takeIf { value -> value.isNotBlank() && value != "null" }
            fromCache = it.fromCache
            serverReachable = it.serverReachable
            cachedAt = it.savedAt
            error = null
        }.onFailure { error = it.message }
        // Reset after either outcome so the indicator disappears and the resume refresh is allowed
        // again.
        loading = false
    }

    Column(modifier.fillMaxSize()) {
        AdminHeader(title, subtitle) { reloadKey++ }
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(if (compact) 10.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp)
        ) {
            // The back item is shown only when a menu callback was supplied.
            onOpenMenu?.let { item { AdminBackItem(it) } }
            note?.let { item { AdminInstructionItem(it) } }
            // The offline banner appears only when the last successful load was served from cache,
            // and shows when that copy was saved.
            if (fromCache) {
                item {
                    OfflineBanner(cachedAt, serverReachable = serverReachable)
                }
            }
            item {
            // Clearing resets both texts, which reloads if a filter query was active. Searching
            // trims the text, so "  77 " is applied as "77", and submitting the same text again
            // does not refetch.
            SearchWithClearButton(
                value = query,
                onValueChange = { query = it },
                onClear = {
                    query = ""
                    appliedQuery = ""
                },
                label = "Rechercher téléphone, montant, code, numéro de compte…",
                enabled = true,
                onSearch = { appliedQuery = query.trim() },
                horizontalPadding = 0.dp
            )
        }
            // Only the messages feed shows the filter chips. The other kinds still pass their
            // "all" defaults to the repository.
            if (kind == "sms") {
                item {
                    SourceAndDirectionFilters(
                        sourceFilter = sourceFilter,
                        directionFilter = directionFilter,
                        onSourceChange = { value ->
                            sourceFilter = value
                        },
                        onDirectionChange = {
                            directionFilter = it
                        }
                    )
                }
            }
            item { ResultsSummary(kind, rows, total) }
            // The indicator is added above the current rows, so during a reload the old rows stay
            // visible.
            if (loading) item { LoadingIndicator() }
            error?.let { message ->
                item {
                    ErrorCard(message) { reloadKey++ }
                }
            }
            // The empty state is shown only after a load finished without an error and returned no
            // rows.
            if (!loading && error == null && rows.isEmpty()) {
                item {
                    EmptyResults()
                }
            }
            // Rows are keyed by id, and LazyColumn rejects duplicate keys, so ids must be unique
            // within a page and across pages that have been loaded.
            items(rows, key = { it.id }) { item ->
                if (kind == "sms") {
                    // Validation runs in the screen's scope. On success it bumps reloadKey to
                    // refetch the list; on failure the message goes to the error card.
                    NativeInboxBubble(item) { scope.launch { repository.validateMessage(item.id, item.sourceType).onSuccess { reloadKey++ }.onFailure { error = it.message } } }
                } else {
                    // Only one card is expanded at a time. Tapping the open card collapses it, and
                    // tapping another moves the expansion there. A claim reloads the list once updated.
                    ToolCard(item, compact, expandedId == item.id, if (kind == "claims") { { reloadKey++ } } else null) { expandedId = if (expandedId == item.id) null else item.id }
                }
            }
            if (nextCursor != null) {
                // The state holders are passed so the button can fetch the page after nextCursor
                // with the same query and filters and update rows, total, cursor and error.
                item { AdminLoadMoreButton(nextCursorState, appliedQueryState, sourceFilterState, directionFilterState, loadingMoreState, scope, repository, kind, rowsState, totalState, errorState) }
            }
        }
    }
}

/**
 * Draws one message as a received chat bubble: timestamp above, sender title, selectable body,
 * copyable phone and reference, and an optional validate button.
 */
@Composable
private fun NativeInboxBubble(row: AdminFeedItem, onValidate: () -> Unit) {
    // The formatted date is recomputed only when the row's timestamp changes.
    val exactDateTime = remember(row.at) { adminExactDateTime(row.at) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Text(
            exactDateTime,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 10.sp,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
        // The small bottom-start corner gives the bubble the shape of an incoming message.
        Surface(
            shape = RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp, bottomEnd = 18.dp, bottomStart = 4.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                Text(row.title, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                // SelectionContainer lets the admin select and copy the message text.
                SelectionContainer { BubbleBody(row) }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    // A blank or null phone or reference is not shown; when both are present they
                    // share the row half and half.
                    row.phone?.takeIf { it.isNotBlank() }?.let { AdminCopyValue("Téléphone", it, Modifier.weight(1f)) }
                    row.externalId?.takeIf { it.isNotBlank() }?.let { AdminCopyValue("Référence", it, Modifier.weight(1f)) }
                }
                // The validate button appears only for rows the server marked actionable.
                if (row.actionable) AdminInlineButton(text = "Valider ce paiement", onClick = onValidate)
            }
        }
        Text("Reçu via ${row.title} · ${row.platformCode}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp)
    }
}

/**
 * Draws an expandable card for a tool or claim row. Collapsed, it shows the platform, amount,
 * title and status. Expanded, it adds copyable fields, detail text, claim actions or proof images
 * with download buttons, and the exact timestamp.
 */
@Composable
private fun ToolCard(item: AdminFeedItem, compact: Boolean, expanded: Boolean, onClaimUpdated: (() -> Unit)?, onClick: () -> Unit) {
    val context = LocalContext.current
    val repository = remember(context) { AdminRepository(context) }
    val scope = rememberCoroutineScope()
    // The server base and token are read once per context and used to build authenticated image
    // requests for proofs.
    var serverName by remember(context) { mutableStateOf("") }
    var token by remember(context) { mutableStateOf("") }
    // Keyed by item id, so a download message does not carry over when this card slot shows
    // another row.
    var exportMessage by remember(item.id) { mutableStateOf<String?>(null) }
    LaunchedEffect(context) {
        // The trailing slash is trimmed because media paths are appended directly: a base ending
        // in "/" joined with "/media/a.jpg" would otherwise give a double slash.
        serverName = NordezaPrefs.getServer(context).trimEnd('/')
        token = NordezaPrefs.getToken(context).orEmpty()
    }
    val status = humanToolStatus(item.status)
    // Zero, negative or missing amounts are hidden rather than shown as 0 XOF.
    val amount = item.amount?.takeIf { it > 0 }?.let(::formatXof)
    // Tone is chosen from the translated status text, and the order of checks matters. "Traité ·
    // rejeté" matches "traité" first and is SUCCESS. "Traitement en cours" does not contain
    // "traité", so it falls to "cours" and is WARNING. "Annulé" matches nothing and is NEUTRAL.
    val tone = when {
        status.contains("traité", true) || status.contains("confirm", true) || status.contains("approuv", true) || status.contains("réussi", true) || status.contains("rejeté", true) -> AdminTone.SUCCESS
        status.contains("échec", true) || status.contains("bloqu", true) -> AdminTone.ERROR
        status.contains("attente", true) || status.contains("cours", true) || status.contains("réserv", true) || status.contains("pris par", true) -> AdminTone.WARNING
        else -> AdminTone.NEUTRAL
    }
    Card(
        onClick = onClick,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surface)
    ) {
        Column(Modifier.fillMaxWidth().padding(if (compact) 11.dp else 15.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StatusPill(item.platformCode, AdminTone.INFO)
                Spacer(Modifier.weight(1f))
                amount?.let { Text(it, fontSize = 19.sp, fontWeight = FontWeight.Bold) }
            }
            // Expanding raises the title limit from 1 to 4 lines and the subtitle limit from 2 to
            // 8.
            Text(item.title, fontWeight = FontWeight.Bold, maxLines = if (expanded) 4 else 1, overflow = TextOverflow.Ellipsis)
            Text(item.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = if (expanded) 8 else 2, overflow = TextOverflow.Ellipsis)
            Row(verticalAlignment = Alignment.CenterVertically) {
                StatusPill(status, tone)
                Spacer(Modifier.padding(4.dp))
                Text(item.actor, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            if (expanded) {
                item.phone?.let { AdminCopyValue("Téléphone", it) }
                item.externalId?.let { AdminCopyValue("ID transaction", it) }
                item.accountNumber?.let { AdminCopyValue("Compte / identifiant", it) }
                item.detail?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp) }
                // Claim cards get the claim actions and AdminProofPreview. Other kinds render each
                // proof inline through Coil with the bearer token header.
                if (onClaimUpdated != null) {
                    AdminClaimActions(item, onClaimUpdated)
                    item.media.forEach { AdminProofPreview(it) }
                } else item.media.forEach { mediaRef ->
                    Text(mediaRef.label, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                    // Image height is held between 180 and 520 dp so a very tall proof cannot fill
                    // the whole list.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data("$serverName${mediaRef.path}")
                            .addHeader("Authorization", "Bearer $token")
                            .crossfade(true)
                            .build(),
                        contentDescription = mediaRef.label,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 180.dp, max = 520.dp)
                    )
                    AdminInlineButton(
                        text = "Télécharger cette preuve",
                        primary = false,
                        onClick = { scope.launch { downloadProof(mediaRef, repository, item) { exportMessage = it } } }
                    )
                }
                exportMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp) }
                Text("Horodatage exact : ${adminExactDateTime(item.at)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            } else {
                Text("Touchez pour voir les détails", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Maps a raw status to a French label, ignoring case. Unknown values are made readable, so
 * "ON_HOLD" becomes "On hold".
 */
private fun humanToolStatus(raw: String): String = when (raw.uppercase()) {
    "ACTIVE" -> "Commission active"
    "PENDING" -> "En attente"
    "PROCESSING" -> "Traitement en cours"
    "CONFIRMED" -> "Traité · confirmé"
    "APPROVED" -> "Traité · approuvé"
    "REJECTED" -> "Traité · rejeté"
    "RESERVED" -> "Pris par un assistant"
    "CANCELLED" -> "Annulé"
    "FAILED", "ERROR" -> "Échec à contrôler"
    "RUNNING" -> "Traitement en cours"
    "SUCCEEDED", "SUCCESS" -> "Paiement réussi"
    "INACTIVE" -> "Commission à configurer"
    else -> raw.replace('_', ' ').lowercase().replaceFirstChar { it.titlecase() }
}

/**
 * LifecycleEventEffect calls the callback on each ON_RESUME of the current lifecycle owner,
 * including the one delivered when it starts observing an already resumed owner.
 */
@Composable
private fun AdminResumeRefresh(onAdminResume: () -> Unit) = LifecycleEventEffect(Lifecycle.Event.ON_RESUME, onEvent = onAdminResume)

@Composable
private fun SearchWithClearButton(value: String, onValueChange: (String) -> Unit, onClear: () -> Unit, label: String, enabled: Boolean, onSearch: () -> Unit, horizontalPadding: Dp) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding),
        enabled = enabled,
        singleLine = true,
        label = { Text(label) },
        leadingIcon = { IconButton(onClick = onSearch) { Icon(Icons.Default.Search, "Rechercher") } },
        trailingIcon = { if (value.isNotEmpty()) IconButton(onClick = onClear) { Icon(Icons.Default.Close, "Effacer") } },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() })
    )
}

/** Values sent as source= and direction= of the messages feed; "all" keeps every message. */
@Composable
private fun SourceAndDirectionFilters(sourceFilter: String, directionFilter: String, onSourceChange: (String) -> Unit, onDirectionChange: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each pair holds the value sent to the server and the chip label; the chip whose
            // value equals the current filter is shown selected.
            items(listOf("all" to "Toutes les sources", "sms" to "SMS", "ussd" to "USSD", "connectpay" to "ConnectPay")) { (value, label) ->
                PlatformChip(label, sourceFilter == value) { onSourceChange(value) }
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(listOf("all" to "Tous les sens", "incoming" to "Entrants", "outgoing" to "Sortants")) { (value, label) ->
                PlatformChip(label, directionFilter == value) { onDirectionChange(value) }
            }
        }
    }
}

@Composable
private fun ResultsSummary(kind: String, rows: List<AdminFeedItem>, total: Int) {
    // Picks the noun by feed kind, so 20 loaded out of 57 messages reads "20 / 57 message(s)
    // affiché(s)".
    val noun = when (kind) { "sms" -> "message(s)"; "claims" -> "réclamation(s)"; else -> "ligne(s)" }
    Text("${rows.size} / $total $noun affiché(s)", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
}

@Composable
private fun LoadingIndicator() = LinearProgressIndicator(Modifier.fillMaxWidth())

@Composable
private fun EmptyResults() = AdminEmptyState("Aucun résultat", "Modifiez la recherche ou les filtres, ou actualisez.")

@Composable
private fun BubbleBody(row: AdminFeedItem) {
    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(row.subtitle, fontSize = 14.sp)
        row.detail?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp) }
        // The validation line appends the validator label after " · " only when one is present;
        // otherwise it shows the validation text alone.
        row.validationText?.let { Text(listOfNotNull(it, row.validatorLabel).joinToString(" · "), fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
    }
}

/** Saves the proof in Downloads through the DownloadManager, with the session token. */
private suspend fun downloadProof(mediaRef: AdminMediaRef, repository: AdminRepository, item: AdminFeedItem, onMessage: (String) -> Unit) {
    // File name is "preuve-", the external id or else the row id, "-" and the last path segment.
    // For example, externalId "T42" and path "/media/p1.jpg" give "preuve-T42-p1.jpg".
    repository.downloadProtectedFile(mediaRef.path, "preuve-${item.externalId ?: item.id}-${mediaRef.path.substringAfterLast('/')}", mediaRef.mimeType)
        .onSuccess { onMessage("Téléchargement lancé : voir le dossier Téléchargements") }
        .onFailure { onMessage(it.message ?: "Téléchargement impossible") }
}

/** The same feed list for a caller that keeps its state in MutableStates (AdminToolFeedListContent). */
internal fun buildFeedList(
    kind: String,
    onBack: () -> Unit,
    initialQuery: String,
    query: MutableState<String>,
    appliedQuery: MutableState<String>,
    source: MutableState<String>,
    direction: MutableState<String>,
    rows: MutableState<List<AdminFeedItem>>,
    nextCursor: MutableState<String?>,
    error: MutableState<String?>,
    loadingMore: MutableState<Boolean>,
    total: MutableIntState,
    savedAt: MutableState<Long>,
    serverReachable: MutableState<Boolean>,
    pageIndex: MutableIntState,
    compact: Boolean,
    expanded: MutableState<Boolean>,
    dialogOpen: MutableState<Boolean>,
    sortOrder: MutableState<String>,
    scope: CoroutineScope,
    repository: AdminRepository,
    listScope: LazyListScope,
) = with(listScope) {
    // In this list the back item is always present.
    item { AdminBackItem(onBack) }
    // Here the offline banner depends on savedAt being set, not on a from-cache flag.
    if (savedAt.value > 0L) item { OfflineBanner(savedAt.value, serverReachable = serverReachable.value) }
    item {
        // Clearing restores initialQuery instead of an empty string, so a list opened with a
        // preset search returns to it.
        SearchWithClearButton(query.value, { query.value = it }, { query.value = initialQuery; appliedQuery.value = initialQuery },
            "Rechercher téléphone, montant, code, numéro de compte…", true, { appliedQuery.value = query.value.trim() }, 0.dp)
    }
    if (kind == "sms") item { SourceAndDirectionFilters(source.value, direction.value, { source.value = it }, { direction.value = it }) }
    item { ResultsSummary(kind, rows.value, total.intValue) }
    // Errors appear as a plain banner, without a retry button.
    error.value?.let { item { AdminBanner(it, AdminTone.ERROR) } }
    // All cards share one expanded flag, so a tap expands or collapses every card together. Claim
    // actions are never passed here, so proofs always render inline.
    items(rows.value, key = { it.id }) { ToolCard(it, compact, expanded.value, null) { expanded.value = !expanded.value } }
    // Pagination reuses the same load-more button, bound to the caller's state holders.
    if (nextCursor.value != null) item { AdminLoadMoreButton(nextCursor, appliedQuery, source, direction, loadingMore, scope, repository, kind, rows, total, error) }
}
