/*
 * Shows the progress of one payment batch: refresh() fetches the batch's counters and item list
 * from the server and copies them into Compose state, and the screen redraws from that state.
 * Polling is driven by the pending count, which re-runs refresh() every 5 seconds while it is
 * above zero and stops once a response brings it to zero. The body shows a progress banner, a card
 * of counters and the summed amount, then either a spinner, the error text or the item list.
 * TransactionRow draws one item, choosing colours and a label from its status string.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nordeza.app.data.NordezaApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * batchId is sent as the query parameter of each request and shown upper-cased as the title;
 * onBack is only called from the back arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubBatchDetailScreen(batchId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // All of this state survives recomposition through remember and is written only by refresh();
    // a failed request leaves the counters and items from the last good response in place.
    var items by remember { mutableStateOf<List<BatchItem>>(emptyList()) }
    var total by remember { mutableStateOf(0) }
    var done by remember { mutableStateOf(0) }
    var pending by remember { mutableStateOf(0) }
    var failed by remember { mutableStateOf(0) }
    var totalAmount by remember { mutableStateOf(0L) }
    // Starts true so the first frame shows the spinner before the initial request has run.
    var busy by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Each call launches its own coroutine in the screen's scope and returns at once, so a tap on
    // the refresh button during polling can put two requests in flight, and each writes the state
    // when it finishes.
    fun refresh() {
        scope.launch {
            // Clearing error here lets a later successful retry hide an earlier failure message.
            busy = true; error = null
            try {
                val r = NordezaApi(context).get("/api/native/sub/batches?batchId=${batchId}")
                r.onSuccess { j ->
                    total = j.optInt("total")
                    done = j.optInt("done")
                    pending = j.optInt("pending")
                    failed = j.optInt("failed")
                    totalAmount = j.optLong("totalAmount")
                    // Without an items array the list becomes empty; getJSONObject throws if an
                    // entry is not an object, and the finally below still clears busy.
                    val arr = j.optJSONArray("items") ?: JSONArray()
                    val list = mutableListOf<BatchItem>()
                    for (i in 0 until arr.length()) {
                        val o = arr.getJSONObject(i)
                        list.add(
                            BatchItem(
                                o.optInt("index"),
                                o.optString("phone"),
                                o.optLong("amount"),
                                o.optString("network"),
                                o.optString("status"),
                                o.optString("message"),
                            )
                        )
                    }
                    // The list is assigned only after it is fully built, so the screen never shows
                    // a partly parsed batch.
                    items = list
                }.onFailure { error = it.message }
            } finally {
                // Runs on success, failure and exceptions alike, so the spinner cannot stay up
                // after a request ends.
                busy = false
            }
        }
    }

    // The Unit key makes the first load run once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { refresh() }
    // Keyed on pending, so every change of the count cancels this loop and starts a new one; with
    // 5 pending it waits 5 s and refreshes, and when a response brings the count to 0 the
    // restarted effect skips its while body and polling ends. If the count stays the same, this
    // loop keeps refreshing.
    LaunchedEffect(pending) {
        // Auto-poll every 5 s as long as anything is still pending.
        while (pending > 0) {
            delay(5_000)
            refresh()
            // refresh() has only launched its request at this point, so this check reads the count
            // as it stands now; a count that drops later still ends polling through the key
            // restart.
            if (pending <= 0) break
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        batchId.uppercase(),
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Retour") }
                },
                actions = {
                    IconButton(onClick = { refresh() }) {
                        Icon(Icons.Default.Refresh, "Actualiser")
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().padding(12.dp)) {
            // The banner depends only on the last pending count received.
            if (pending > 0) {
                Card(
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFEFF6FF)),
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text(
                            "⏳ Envoi en cours…",
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 13.sp,
                            color = Color(0xFF0A3D6B)
                        )
                        Text(
                            "Tes SIM partent en USSD 13s à 45s entre chaque envoi. L'affichage se rafraîchit seul toutes les 5s.",
                            fontSize = 11.sp,
                            color = Color(0xFF33404F)
                        )
                    }
                }
            }
            // The amount uses the same three-digit grouping as TransactionRow, so 25000 shows as
            // 25 000 F.
            Card(modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp)) {
                Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.SpaceAround) {
                    StatBlock("Total", total.toString(), Color.Black)
                    StatBlock("Envoyés", done.toString(), Color(0xFF00A651))
                    StatBlock("En cours", pending.toString(), Color(0xFFF59E0B))
                    StatBlock("Échecs", failed.toString(), Color(0xFFD32F2F))
                }
                // Total montants
                Text(
                    "Total à payer : ${totalAmount.toString().reversed().chunked(3).joinToString(" ").reversed()} F",
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 15.sp,
                    color = Color(0xFF0A3D6B),
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp)
                )
            }
            // The spinner replaces the content only while nothing has loaded yet; later refreshes
            // keep the current list on screen, while an error hides the list even when items from
            // an earlier load exist.
            if (busy && items.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (error != null) {
                Card(
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFEF2F2)),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // A failure whose exception has no message sets error to null, so that case
                    // falls through to the list instead of reaching this card.
                    Text(error!!, color = Color(0xFFB00020), modifier = Modifier.padding(10.dp), fontSize = 12.sp)
                }
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // No key is passed, so rows are identified by their position in the list.
                    items(items) { t -> TransactionRow(t) }
                }
            }
        }
    }
}

/**
 * Draws one batch item: its index, phone and network, the grouped amount, an optional message and
 * a coloured status pill.
 */
@Composable
internal fun TransactionRow(t: BatchItem) {
    // Only "done", "failed" and "sent" get their own look; any other status, including an empty
    // string, is drawn as waiting.
    val (bg, color, label) = when (t.status) {
        "done" -> Triple(Color(0xFFDCFCE7), Color(0xFF166534), "✅ Payé")
        "failed" -> Triple(Color(0xFFFEE2E2), Color(0xFF991B1B), "❌ Échec")
        "sent" -> Triple(Color(0xFFDBEAFE), Color(0xFF1E40AF), "📤 Envoyé")
        else -> Triple(Color(0xFFFEF3C7), Color(0xFF92400E), "⏳ Attente")
    }
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                t.index.toString(),
                color = Color.Gray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.width(28.dp)
            )
            // Takes whatever width the fixed index column and the pill leave over. For the amount
            // below, 1234567 reversed is 7654321, chunks 765, 432 and 1 join to 765 432 1, and
            // reversing again gives 1 234 567.
            Column(Modifier.weight(1f)) {
                Text(t.phone + " · " + t.network, fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
                // Amount with a space every three digits
                Text(
                    t.amount.toString().reversed().chunked(3).joinToString(" ").reversed() + " F",
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp
                )
                // Empty messages take no line; longer ones are cut to their first 60 characters
                // with no ellipsis.
                if (t.message.isNotEmpty()) {
                    Text(
                        t.message.take(60),
                        color = Color.Gray,
                        fontSize = 10.sp
                    )
                }
            }
            // A corner radius of 999 dp exceeds half the pill's height, so its ends come out fully
            // round.
            Box(
                Modifier.clip(RoundedCornerShape(999.dp)).background(bg).padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text(label, color = color, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
