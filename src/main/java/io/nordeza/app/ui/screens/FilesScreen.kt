/*
 * Shows files fetched from "/api/native/sub/files", split into a pending tab and a history tab,
 * with download, confirm and reject actions on each card. FilesScreen first fills its list from
 * the JSON held in NordezaCache. It then fetches from the server whenever refreshTick changes: on
 * first composition, every 20 seconds, on the refresh button, and after a successful confirm or
 * reject. Each successful fetch replaces the list and writes the raw array back to the cache for
 * the next visit. FileCard draws one FileItem and passes its button taps back to FilesScreen,
 * which makes all network calls; formatFcfa and formatDate format each card's amount and
 * timestamp.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Pending
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.nordeza.app.data.NordezaApi
import io.nordeza.app.data.NordezaCache
import io.nordeza.app.data.NordezaDownloader
import io.nordeza.app.data.NordezaPrefs
import io.nordeza.app.ui.components.NordezaBottomNav
import io.nordeza.app.ui.theme.bg
import io.nordeza.app.ui.theme.danger
import io.nordeza.app.ui.theme.emerald
import io.nordeza.app.ui.theme.gold
import io.nordeza.app.ui.theme.indigo
import io.nordeza.app.ui.theme.navy
import io.nordeza.app.ui.theme.navySoft
import io.nordeza.app.ui.theme.sky
import io.nordeza.app.ui.theme.success
import io.nordeza.app.ui.theme.textDark
import io.nordeza.app.ui.theme.textMute
import io.nordeza.app.ui.theme.violet

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps all screen state in remember blocks, so values survive recomposition but are rebuilt each
 * time the screen enters composition; the default onNav does nothing with bottom-bar taps.
 */
@Composable
fun FilesScreen(onBack: () -> Unit, onNav: (String) -> Unit = {}) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Cache-first + background refresh
    val cachedJson = NordezaCache.filesJson.value
    // The cache is parsed only on first composition, because remember has no key; later changes to
    // NordezaCache.filesJson reach this list only through the fetch below. A cache string that
    // fails to parse yields an empty list, and the fetch effect then shows the spinner as on a
    // cold start.
    val files = remember {
        mutableStateOf(
            if (cachedJson != null) {
                try {
                    val arr = JSONArray(cachedJson)
                    (0 until arr.length()).map { i ->
                        val o = arr.getJSONObject(i)
                        // Arguments are passed by position in the same order as in the fetch
                        // below. A missing status defaults to "PENDING", and handledBy becomes
                        // Kotlin null when the key is absent or JSON null, which hides the card's
                        // "Traité par" line.
                        FileItem(o.optString("id"), o.optInt("number"), o.optString("platformName"),
                            o.optInt("itemCount"), o.optLong("totalAmount"), o.optString("createdAt"),
                            o.optString("status", "PENDING"),
                            if (o.isNull("handledBy")) null else o.optString("handledBy"))
                    }
                } catch (e: Exception) { emptyList() }
            } else emptyList()
        )
    }
    // The spinner starts on only when there is nothing cached to show.
    val loading = remember { mutableStateOf(cachedJson == null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Serves only as a LaunchedEffect key; each increment restarts the fetch effect.
    val refreshTick = remember { mutableStateOf(0) }
    // Holds the id of the file whose confirm or reject call is running, or null; only the card
    // with that id is drawn busy.
    val actionLoading = remember { mutableStateOf<String?>(null) }
    val server = remember { mutableStateOf("") }
    val token = remember { mutableStateOf("") }
    // The screen always opens on the pending tab.
    val initialTab = 0 // 0 = en attente, 1 = historique
    val tabIdx = remember { mutableStateOf(initialTab) }

    LaunchedEffect(Unit) {
        // trimEnd drops trailing slashes, so a stored server ending in "/" joined with "/api/..."
        // does not produce a double slash in the download URL.
        server.value = NordezaPrefs.getServer(ctx).trimEnd('/')
        token.value = NordezaPrefs.getToken(ctx) ?: ""
    }

    // Runs on first composition and again on every refreshTick change; if the key changes while a
    // request is still running, Compose cancels the running effect and starts a new one.
    LaunchedEffect(refreshTick.value) {
        // With data already on screen, background refreshes stay silent and the spinner appears
        // only for an empty list. The error is cleared here so an old message does not hide fresh
        // results.
        if (files.value.isEmpty()) loading.value = true
        error.value = null
        NordezaApi(ctx).get("/api/native/sub/files")
            .onSuccess { j ->
                val arr = j.optJSONArray("files")
                val list = mutableListOf<FileItem>()
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        val o = arr.getJSONObject(i)
                        list.add(FileItem(
                            o.optString("id"), o.optInt("number"), o.optString("platformName"),
                            o.optInt("itemCount"), o.optLong("totalAmount"), o.optString("createdAt"),
                            o.optString("status", "PENDING"),
                            if (o.isNull("handledBy")) null else o.optString("handledBy")
                        ))
                    }
                }
                files.value = list
                // The cache is overwritten only when the response holds a "files" array; a
                // response without one empties the list on screen but leaves the cache as it was.
                if (arr != null) NordezaCache.setFiles(arr)
                loading.value = false
            }
            .onFailure { e ->
                loading.value = false
                // Any error set here replaces the whole list below, even when files from an
                // earlier load are still held.
                error.value = e.message ?: "Chargement impossible"
            }
    }

    // The first tick comes 20 seconds after entry, because the first load already comes from the
    // fetch effect's initial run. The loop ends only when the screen leaves composition and this
    // effect is cancelled.
    LaunchedEffect(Unit) {
        delay(20000)
        while (true) {
            refreshTick.value = refreshTick.value + 1
            delay(20000)
        }
    }

    Scaffold(
        containerColor = bg,
        bottomBar = { NordezaBottomNav("sub/files", onNav) },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Mes fichiers", color = navy, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f))
                // Manual refresh uses the same counter as the timer, so it also restarts any fetch
                // in progress.
                IconButton(onClick = { refreshTick.value++ }) {
                    Icon(Icons.Default.Refresh, "Actualiser", tint = navy)
                }
            }

            LazyRow(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    val selected = tabIdx.value == 0
                    Row(
                        Modifier.clip(RoundedCornerShape(10.dp))
                            .background(if (selected) navy else navySoft)
                            .clickable { tabIdx.value = 0 }
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Default.Pending, null, tint = if (selected) Color.White else textDark, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("En attente", color = if (selected) Color.White else textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
                item {
                    val selected = tabIdx.value == 1
                    Row(
                        Modifier.clip(RoundedCornerShape(10.dp))
                            .background(if (selected) navy else navySoft)
                            .clickable { tabIdx.value = 1 }
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Default.History, null, tint = if (selected) Color.White else textDark, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("Historique", color = if (selected) Color.White else textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Tab 0 keeps files whose status is "PENDING" or empty; tab 1 keeps "CONFIRMED" and
            // "REJECTED". A file with any other status value appears in neither tab.
            val filtered = if (tabIdx.value == 0)
                files.value.filter { it.status.isEmpty() || it.status == "PENDING" }
            else files.value.filter { it.status == "CONFIRMED" || it.status == "REJECTED" }

            // The order of branches decides what shows: spinner, then error, then the empty
            // message, then the list. For example, after a refused confirm the error card replaces
            // the list until the next fetch clears it.
            if (loading.value && files.value.isEmpty()) {
                Box(Modifier.fillMaxSize().padding(top = 50.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = sky)
                }
            } else if (error.value != null) {
                Card(modifier = Modifier.padding(16.dp),
                    colors = CardDefaults.cardColors(containerColor = danger.copy(alpha = 0.1f))) {
                    Text(error.value ?: "", color = danger, modifier = Modifier.padding(12.dp))
                }
            } else if (filtered.isEmpty()) {
                Column(
                    Modifier.fillMaxSize().padding(top = 50.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(Icons.Default.Inbox, null, tint = textMute, modifier = Modifier.size(64.dp))
                    Spacer(Modifier.height(12.dp))
                    Text(if (tabIdx.value == 0) "Aucun fichier à traiter" else "Aucun fichier dans l'historique",
                        color = textMute)
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxSize().padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 160.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying rows by id keeps each row's identity when the list is replaced on
                    // refresh.
                    items(filtered, key = { it.id }) { f ->
                        val busy = actionLoading.value == f.id
                        FileCard(
                            f,
                            busy = busy,
                            onDownload = {
                                NordezaDownloader.download(
                                    context = ctx,
                                    url = "${server.value}/api/native/sub/files/${f.id}/download",
                                    title = "Fichier #${f.number}",
                                    fileName = "fichier-${f.number}.pdf",
                                    token = token.value
                                )
                            },
                            onConfirm = {
                                scope.launch {
                                    // Marks this card busy, which disables its confirm and reject
                                    // buttons until the call returns.
                                    actionLoading.value = f.id
                                    // The server call gets an empty JSON body; the file id in the
                                    // path identifies the target.
                                    NordezaApi(ctx).post("/api/native/sub/files/${f.id}/confirm", JSONObject())
                                        .onSuccess { j ->
                                            if (j.optBoolean("success")) {
                                                // On success the screen reloads instead of editing
                                                // the local item, so the card moves to the history
                                                // tab only once the server reports its new status.
                                                refreshTick.value++
                                            } else { error.value = "Confirmation refusée" }
                                        }
                                        .onFailure { e -> error.value = e.message }
                                    // Runs after either outcome branch, so the card is enabled
                                    // again whether the call succeeded or failed.
                                    actionLoading.value = null
                                }
                            },
                            onReject = {
                                scope.launch {
                                    // Follows the same steps as confirm against the reject
                                    // endpoint, with its own message when the server answers
                                    // without success.
                                    actionLoading.value = f.id
                                    NordezaApi(ctx).post("/api/native/sub/files/${f.id}/reject", JSONObject())
                                        .onSuccess { j ->
                                            if (j.optBoolean("success")) {
                                                refreshTick.value++
                                            } else { error.value = "Rejet refusé" }
                                        }
                                        .onFailure { e -> error.value = e.message }
                                    actionLoading.value = null
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one file: a number badge, the platform name, the payment count and amount, a status chip,
 * an optional handler line, and an action row ending with the creation date. It holds no state;
 * confirm, reject and download only call back to the caller.
 */
@Composable
fun FileCard(
    f: FileItem,
    busy: Boolean,
    onDownload: () -> Unit,
    onConfirm: () -> Unit,
    onReject: () -> Unit,
) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(40.dp).clip(CircleShape)
                        .background(brush = Brush.linearGradient(listOf(indigo, violet))),
                    contentAlignment = Alignment.Center
                ) {
                    Text("#${f.number}", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(f.platformName, color = textDark, fontWeight = FontWeight.Bold)
                    Text("${f.itemCount} paiements · ${formatFcfa(f.totalAmount)}", color = textMute, fontSize = 12.sp)
                }
                // Colour, icon and label all branch on the same two exact status values; an empty
                // or unknown status gets the gold "En attente" look.
                val statusColor = when (f.status) {
                    "CONFIRMED" -> emerald.copy(alpha = 0.2f)
                    "REJECTED" -> danger.copy(alpha = 0.15f)
                    else -> gold.copy(alpha = 0.2f)
                }
                Surface(color = statusColor, shape = RoundedCornerShape(6.dp)) {
                    Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        val icon = if (f.status == "CONFIRMED") Icons.Default.CheckCircle else if (f.status == "REJECTED") Icons.Default.Cancel else Icons.Default.Pending
                        Icon(icon, null, tint = textDark, modifier = Modifier.size(12.dp))
                        Spacer(Modifier.width(3.dp))
                        Text(if (f.status == "CONFIRMED") "Confirmé" else if (f.status == "REJECTED") "Rejeté" else "En attente",
                            color = textDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            // Shown only when the server sent a non-null handledBy.
            if (f.handledBy != null) {
                Spacer(Modifier.height(6.dp))
                Text("Traité par ${f.handledBy}", color = textMute, fontSize = 11.sp)
            }
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                FilledIconButton(
                    onClick = onDownload,
                    shape = RoundedCornerShape(10.dp),
                    colors = IconButtonDefaults.filledIconButtonColors(containerColor = navySoft),
                ) {
                    Icon(Icons.Default.Download, "Télécharger")
                }
                // Requires an exact "PENDING" match, so an item with an empty status is listed
                // under the pending tab but gets no confirm or reject buttons. Download stays
                // available for every status.
                if (f.status == "PENDING") {
                    FilledIconButton(
                        onClick = onConfirm,
                        enabled = !busy,
                        shape = RoundedCornerShape(10.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = success),
                    ) {
                        FileCardBusyIcon(busy)()
                    }
                    FilledIconButton(
                        onClick = onReject,
                        enabled = !busy,
                        shape = RoundedCornerShape(10.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = danger),
                    ) {
                        Icon(Icons.Default.Close, "Rejeter")
                    }
                }
                Spacer(Modifier.weight(1f))
                Text(formatDate(f.createdAt), color = textMute, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Groups digits in threes from the right, separated by spaces, and appends " F". For example,
 * 1234567 gets a space after the third and sixth digits from the right, giving "1 234 567 F"; 0
 * gives "0 F".
 */
private fun formatFcfa(n: Long): String {
    val s = n.toString()
    val sb = StringBuilder()
    var c = 0
    // Walks the digits right to left, prepending each one. The i > 0 check prevents a leading
    // space when the digit count is a multiple of three, so 123456 gives "123 456", not " 123
    // 456".
    for (i in s.length - 1 downTo 0) {
        sb.insert(0, s[i])
        c++
        if (c % 3 == 0 && i > 0) sb.insert(0, ' ')
    }
    return sb.toString() + " F"
}

/**
 * Reads the first 19 characters as a UTC timestamp in the form yyyy-MM-ddTHH:mm:ss, ignoring any
 * fraction or zone suffix after them. It shows the result as dd/MM/yyyy HH:mm:ss.
 */
private fun formatDate(iso: String): String {
    return try {
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        fmt.timeZone = TimeZone.getTimeZone("UTC")
        // A string shorter than 19 characters throws here; like a parse failure, it lands in the
        // catch, which returns the first 16 raw characters instead.
        val d = fmt.parse(iso.substring(0, 19))
        // The output formatter keeps the device's default time zone, so the UTC instant is shown
        // in local time; a null parse result falls back to the current time.
        SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE).format(d ?: Date())
    } catch (e: Exception) { iso.take(16) }
}
