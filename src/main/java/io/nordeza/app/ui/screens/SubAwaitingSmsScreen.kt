/*
 * Shows the deposits that are waiting for a client SMS and lets an operator confirm the ones whose
 * SMS has been matched. The screen first fills its state from a cached JSON string. Then refresh
 * fetches the list from the API, writes the raw JSON back to the cache, and splits it with
 * parseAwaiting into items and platform codes. A card with a matched SMS has a button that calls
 * confirm, which posts the id, drops that item on success and reports the result in a flash
 * banner. All state sits in remembered MutableState holders passed to these top-level functions,
 * so their coroutines write straight into what the screen draws.
 */
package io.nordeza.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Liste des dépôts en attente de confirmation, mode semi-auto opérateur.
 */
@Composable
fun SubAwaitingSmsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The list being shown; refresh replaces it and confirm removes from it by id.
    val awaitingItems = remember { mutableStateOf<List<AwaitingItem>>(emptyList()) }
    // Codes of platforms in semi-auto mode; an empty list switches the banner to the "no semi-auto
    // platform" card.
    val manuelPlatforms = remember { mutableStateOf<List<String>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Picks green or red styling for the flash; it is set together with flashMsg in confirm.
    val flashIsOk = remember { mutableStateOf(true) }
    val flashMsg = remember { mutableStateOf<String?>(null) }
    // Ids with a confirm request in flight; each card reads it to disable its own button, so
    // several deposits can be confirmed at once.
    val confirming = remember { mutableStateOf<Set<String>>(emptySet()) }

    // Fills the list from the cache so something shows before the network answers; an unparsable
    // cached string is ignored and the list stays empty until refresh succeeds.
    LaunchedEffect(Unit) {
        // Cache instantané
        NativeCache.awaitingSms.value?.let {
            try {
                val json = JSONObject(it)
                val pair = parseAwaiting(json)
                awaitingItems.value = pair.first
                manuelPlatforms.value = pair.second
            } catch (_: Exception) {}
        }
    }

    // refresh launches in the remembered scope instead of this effect's scope, the same way the
    // toolbar's reload button calls it.
    LaunchedEffect(Unit) { refresh(scope, context, awaitingItems, loading, errorMsg, manuelPlatforms) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("📱 Dépôts en attente", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                        Text("Mode semi-auto opérateur", fontSize = 10.sp)
                    }
                },
                navigationIcon = { TextButton(onClick = onBack) { Text("←") } },
                actions = {
                    TextButton(onClick = {
                        refresh(scope, context, awaitingItems, loading, errorMsg, manuelPlatforms)
                    }) { Text("↻", fontSize = 22.sp) }
                },
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize().padding(12.dp)) {
            // Flash
            flashMsg.value?.let { m ->
                Card(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (flashIsOk.value) Color(0xFFECFDF5) else Color(0xFFFEF2F2)
                    ),
                ) {
                    Text(m, modifier = Modifier.padding(12.dp),
                         color = if (flashIsOk.value) Color(0xFF1B5E20) else Color(0xFFC62828),
                         fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
            // Bandeau plateformes manuelles
            if (manuelPlatforms.value.isNotEmpty()) {
                Text(
                    text = "Mode semi-auto : ${manuelPlatforms.value.joinToString(" · ")}",
                    color = Color.DarkGray, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            } else {
                Card(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFECFDF5)),
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text("Aucune plateforme en mode semi-auto",
                             color = Color(0xFF1B5E20), fontWeight = FontWeight.Bold, fontSize = 12.sp)
                        Text("Les dépôts s'auto-confirment quand le SMS est reçu.",
                             color = Color(0xFF2E7D32), fontSize = 11.sp)
                    }
                }
            }

            when {
                loading.value -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                errorMsg.value != null -> Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFEF2F2)),
                ) { Text(errorMsg.value ?: "", color = Color(0xFFC62828), modifier = Modifier.padding(12.dp)) }
                awaitingItems.value.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("✅ Aucun dépôt en attente.", color = Color.Gray, fontSize = 14.sp)
                }
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(awaitingItems.value) { item ->
                        AwaitingCard(
                            item = item,
                            isConfirming = item.id in confirming.value,
                            onConfirm = { confirm(scope, confirming, context, awaitingItems, flashIsOk, flashMsg, item.id) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun AwaitingCard(item: AwaitingItem, isConfirming: Boolean = false, onConfirm: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("${item.platformCode} · N°${item.requestNumber}", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                Text(ago(item.notifiedAt), color = Color.Gray, fontSize = 11.sp)
            }
            Spacer(Modifier.height(6.dp))
            Text("📱 ${item.phone}", color = Color.DarkGray, fontSize = 12.sp)
            // Groups digits by threes from the right: 1500000 reverses to "0000051", chunks into
            // "000","005","1", joins to "000 005 1", and reverses back to "1 500 000".
            val amt = item.requestedAmount.toString().reversed().chunked(3).joinToString(" ").reversed()
            Text("💰 Demandé : $amt F", color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)

            Spacer(Modifier.height(8.dp))
            // Only deposits whose SMS was matched can be confirmed; the others show a waiting
            // badge with no action.
            if (item.smsMatched) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(Color(0xFFDCFCE7)).padding(horizontal = 10.dp, vertical = 4.dp)) {
                        // A matched item with no smsAmount shows 0 instead of an empty value.
                        Text("✅ SMS reçu : ${item.smsAmount ?: 0L} F",
                             color = Color(0xFF166534), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                    Button(
                        onClick = onConfirm,
                        enabled = !isConfirming,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A)),
                    ) {
                        Text(if (isConfirming) "..." else "Confirmer", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                    }
                }
            } else {
                Box(modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(Color(0xFFFEF3C7)).padding(horizontal = 10.dp, vertical = 4.dp)) {
                    Text("⏳ En attente du SMS client", color = Color(0xFF92400E), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Loads the awaiting list in a new coroutine. The spinner appears only when there is nothing on
 * screen yet. The old error is cleared first. A failure is shown only if the list is still empty,
 * so a background reload never hides items already shown.
 */
internal fun refresh(
    scope: CoroutineScope,
    context: Context,
    awaitingItems: MutableState<List<AwaitingItem>>,
    loading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    manuelPlatforms: MutableState<List<String>>,
) {
    scope.launch {
        if (awaitingItems.value.isEmpty()) loading.value = true
        errorMsg.value = null
        try {
            NordezaApi(context).get("/api/native/sub/awaiting-sms")
                .onSuccess { json ->
                    NativeCache.setAwaitingSms(json.toString())
                    val pair = parseAwaiting(json)
                    awaitingItems.value = pair.first
                    manuelPlatforms.value = pair.second
                }
                .onFailure {
                    // Falls back to a fixed French message when the failure has no message.
                    if (awaitingItems.value.isEmpty()) errorMsg.value = it.message ?: "Chargement impossible"
                }
        } finally {
            // Runs whatever the outcome, so the spinner cannot stay on after a failure or a
            // parsing exception.
            loading.value = false
        }
    }
}

/**
 * Turns the response into items and the codes of the semi-auto platforms. A missing "items" or
 * "manuelPlatforms" array gives an empty list. "id" is required and getString throws if it is
 * missing. Other fields fall back to optString's empty string, optLong's 0 and optBoolean's false.
 */
private fun parseAwaiting(json: JSONObject): Pair<List<AwaitingItem>, List<String>> {
    val arr: JSONArray = json.optJSONArray("items") ?: JSONArray()
    val items = (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        AwaitingItem(
            id = o.getString("id"),
            requestNumber = o.optString("requestNumber"),
            phone = o.optString("phone"),
            platformCode = o.optString("platformCode"),
            requestedAmount = o.optLong("requestedAmount"),
            paidAmount = if (o.isNull("paidAmount")) null else o.optLong("paidAmount"),
            notifiedAt = o.optString("notifiedAt"),
            smsMatched = o.optBoolean("smsMatched"),
            smsAmount = if (o.isNull("smsAmount")) null else o.optLong("smsAmount"),
        )
    }
    val manuelArr = json.optJSONArray("manuelPlatforms") ?: JSONArray()
    // Each entry must be an object; only its "code" is kept, and it is empty if the key is
    // missing.
    val manuels = (0 until manuelArr.length()).map { manuelArr.getJSONObject(it).optString("code") }
    return items to manuels
}

/**
 * Confirms one deposit by id. The id goes into confirming before the coroutine starts, so the
 * button is disabled on the next recomposition. The finally block takes it out whether the post
 * succeeded, failed or threw.
 */
internal fun confirm(
    scope: CoroutineScope,
    confirming: MutableState<Set<String>>,
    context: Context,
    awaitingItems: MutableState<List<AwaitingItem>>,
    flashIsOk: MutableState<Boolean>,
    flashMsg: MutableState<String?>,
    reddyId: String,
) {
    // Builds a new set so the state holder sees a changed value and recomposes; adding an id that
    // is already there leaves the set unchanged.
    confirming.value = confirming.value + reddyId
    scope.launch {
        try {
            NordezaApi(context).post(
                "/api/native/sub/confirm-deposit",
                JSONObject().put("reddyId", reddyId),
            )
                .onSuccess { json ->
                    awaitingItems.value = awaitingItems.value.filter { it.id != reddyId }
                    flashIsOk.value = true
                    // The request number comes from the server response, not from the local item;
                    // if the response lacks it, the number shows empty.
                    flashMsg.value = "✅ N°${json.optString("requestNumber")} confirmé"
                }
                .onFailure {
                    flashIsOk.value = false
                    flashMsg.value = "❌ ${it.message ?: "Erreur"}"
                }
        } catch (e: Exception) {
            flashIsOk.value = false
            flashMsg.value = "❌ ${e.message}"
        } finally {
            // Runs whatever the outcome, so a failed confirm re-enables the button for another
            // try.
            confirming.value = confirming.value - reddyId
        }
    }
}
