/*
 * Shows the user's mass-payment batches as a list of cards. The list is first filled from the JSON
 * string held in NativeCache, then refreshed from the API by refreshBatches, which also writes the
 * new response back to that cache. The three MutableState values created in SubBatchHistoryScreen
 * are shared with refreshBatches and decide which branch the Scaffold renders: spinner, error
 * card, empty message or the list. parseBatches turns the JSON "batches" array into BatchSummary
 * rows. Tapping a card passes its batchId to onOpenBatch.
 */
package io.nordeza.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nordeza.app.data.NordezaApi
import io.nordeza.app.data.NativeCache
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Listing des batches de paiements de masse.
 *
 * Stats affichées :
 *  - Total / ✅ OK / ⏳ En cours / ❌ KO
 *  - Montant total + date
 *  - Clic → détail batch
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubBatchHistoryScreen(
    onBack: () -> Unit,
    onOpenBatch: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Held with remember so they survive recomposition; refreshBatches mutates them from its
    // coroutine and every change triggers recomposition.
    val batches = remember { mutableStateOf(emptyList<BatchSummary>()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // Seeds the list from the cached response so rows appear before the network answers. A
    // malformed cache string or a bad entry is swallowed and leaves the list empty until the
    // refresh fills it.
    LaunchedEffect(Unit) {
        NativeCache.batches.value?.let {
            try {
                val obj = JSONObject(it)
                val arr = obj.optJSONArray("batches") ?: JSONArray()
                batches.value = parseBatches(arr)
            } catch (_: Exception) { /* ignore */ }
        }
    }

    // Local wrapper so the initial effect and the refresh button act on the same state objects.
    fun refresh() = refreshBatches(scope, context, batches, loading, error)

    // The Unit key never changes, so this fetch runs once when the screen enters composition;
    // later fetches come only from the refresh button.
    LaunchedEffect(Unit) { refresh() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Historique paiements de masse") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    IconButton(onClick = { refresh() }) {
                        Icon(Icons.Default.Refresh, contentDescription = null)
                    }
                },
            )
        },
        content = { padding ->
            Column(
                Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .padding(12.dp),
            ) {
                // Branch order matters: loading wins over error, and error wins over the empty
                // message. Because loading is only raised while the list is empty, a refresh over
                // cached rows keeps them on screen.
                if (loading.value) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                } else if (error.value != null) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFFEF2F2)),
                    ) {
                        // The elvis is needed because error.value is a property read and cannot be
                        // smart-cast to non-null after the check above.
                        Text(error.value ?: "", modifier = Modifier.padding(12.dp))
                    }
                } else if (batches.value.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            "Aucun paiement de masse pour le moment.",
                            color = Color.Gray,
                            fontSize = 14.sp,
                        )
                    }
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        items(batches.value) { b ->
                            BatchCard(b) { onOpenBatch(b.batchId) }
                        }
                    }
                }
            }
        },
    )
}

@Composable
internal fun BatchCard(b: BatchSummary, onClick: () -> Unit) {
    // Header colour choice. When done equals total the header is green, which includes a batch
    // with total 0. Otherwise any pending item makes it blue, and everything else is red. Example:
    // total 5, done 3, pending 0, failed 2 gives red.
    val (headerBg, headerFg) = when {
        b.done == b.total -> Color(0xFFECFDF5) to Color(0xFF16A34A)
        b.pending > 0 -> Color(0xFFEFF6FF) to Color(0xFF0EA5E9)
        else -> Color(0xFFFEF2F2) to Color(0xFFDC2626)
    }
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp)),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(headerBg)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Shows at most the first ten characters of the id, and the ellipsis is
                    // appended even when the id is shorter.
                    Text(
                        "📦 Lot ${b.batchId.take(10)}…",
                        color = headerFg,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // ago returns an absolute date and time, or an empty string when createdAt is
                    // missing or unparsable.
                    Text(
                        ago(b.createdAt),
                        color = Color.Gray,
                        fontSize = 11.sp,
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                StatBlock("TOTAL", "${b.total}", Color.Black)
                StatBlock("✅ OK", "${b.done}", Color(0xFF16A34A))
                StatBlock("⏳ EN COURS", "${b.pending}", Color(0xFF0EA5E9))
                StatBlock("❌ KO", "${b.failed}", Color(0xFFDC2626))
            }
            // Groups digits by threes from the right: 1234567 reversed is "7654321", chunks
            // "765","432","1", joined and reversed back gives "1 234 567 F".
            val amountPretty = "${b.totalAmount.toString()
                .reversed()
                .chunked(3)
                .joinToString(" ")
                .reversed()} F"
            Text(
                amountPretty,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, end = 12.dp, bottom = 10.dp),
                color = Color(0xFF0F172A),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Starts the fetch in the caller's scope and returns at once. On success it caches the raw
 * response and replaces the list. On failure it sets an error only when there is nothing else to
 * show.
 */
internal fun refreshBatches(
    scope: CoroutineScope,
    context: Context,
    batches: MutableState<List<BatchSummary>>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    scope.launch {
        // Shows the spinner only for a first load, so existing rows stay visible during a manual
        // refresh.
        if (batches.value.isEmpty()) loading.value = true
        // Clears any earlier message so a successful retry no longer shows the error card.
        error.value = null
        try {
            val result = NordezaApi(context).get("/api/native/sub/batches")
            // get yields a Result whose success value is a JSONObject containing the "batches"
            // array.
            result.fold(
                onSuccess = { data ->
                    NativeCache.setBatches(data.toString())
                    val arr = data.optJSONArray("batches") ?: JSONArray()
                    batches.value = parseBatches(arr)
                },
                onFailure = {
                    if (batches.value.isEmpty()) error.value = it.message ?: "Chargement impossible"
                },
            )
        } finally {
            // In finally so the spinner is cleared even when the request or parseBatches throws.
            loading.value = false
        }
    }
}

@Composable
fun StatBlock(label: String, value: String, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = Color.Gray, fontSize = 9.sp, fontWeight = FontWeight.SemiBold)
        Text(value, color = color, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Converts each array element into a BatchSummary. getJSONObject and getString("batchId") throw on
 * a non-object element or a missing id, aborting the whole parse. The other fields fall back to an
 * empty string or 0 through the opt getters.
 */
private fun parseBatches(arr: JSONArray): List<BatchSummary> {
    val out = mutableListOf<BatchSummary>()
    for (i in 0 until arr.length()) {
        val j = arr.getJSONObject(i)
        out.add(
            BatchSummary(
                batchId = j.getString("batchId"),
                createdAt = j.optString("createdAt"),
                total = j.optInt("total"),
                done = j.optInt("done"),
                pending = j.optInt("pending"),
                failed = j.optInt("failed"),
                totalAmount = j.optLong("totalAmount"),
            ),
        )
    }
    return out
}

/**
 * Empty input returns "" without attempting a parse.
 */
fun ago(iso: String): String {
    if (iso.isEmpty()) return ""
    return try {
        // Instant.parse accepts only an ISO-8601 instant carrying a UTC offset such as a trailing
        // Z; the result is shifted into the device's default time zone.
        val dt = Instant.parse(iso).atZone(ZoneId.systemDefault())
        // Formats as day/month/year and 24-hour time with seconds; any parse or format exception
        // yields "".
        dt.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.FRANCE))
    } catch (_: Exception) {
        ""
    }
}
