/*
 * Lists of SMS. MessagesScreen and NotificationsScreen both call SmsListScreen with their own
 * title, route, endpoint and NordezaCache flow. SmsListScreen fills its list from the cached JSON,
 * then fetches the endpoint in a LaunchedEffect keyed on a refresh counter. Each fetch writes the
 * received items back to the cache and into state. Every row goes to SmsItemContent together with
 * the refresh counter and the error state. MessageCard draws a single SMS, and parseSms turns the
 * server JSON into SmsItem values.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nordeza.app.data.NordezaApi
import io.nordeza.app.data.NordezaCache
import io.nordeza.app.ui.components.NordezaBottomNav
import io.nordeza.app.ui.theme.bg
import io.nordeza.app.ui.theme.danger
import io.nordeza.app.ui.theme.navy
import io.nordeza.app.ui.theme.textMute
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray

/**
 * The route sub/messages marks the Messages entry in the bottom bar.
 */
@Composable
fun MessagesScreen(onBack: () -> Unit, onNav: (String) -> Unit) =
    SmsListScreen("Messages", "sub/messages", "/api/native/sub/messages", NordezaCache.messagesJson, NordezaCache::setMessages, onBack, onNav)

/**
 * One SMS list: the cached copy shows first, then the server's list on open, on refresh and after
 * each action. Only an endpoint containing "messages" gives the cards their actions.
 */
@Composable
internal fun SmsListScreen(
    title: String,
    route: String,
    endpoint: String,
    cache: StateFlow<String?>,
    setCache: (JSONArray) -> Unit,
    onBack: () -> Unit,
    onNav: (String) -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // cache.value is read only here, at first composition, and cached JSON that fails to parse
    // gives an empty list. After that the list changes only through the fetch below.
    val items = remember { mutableStateOf(cache.value?.let { runCatching { parseSms(JSONArray(it)) }.getOrNull() } ?: emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    // Each tap on the refresh icon bumps this counter, which restarts the effect and fetches
    // again.
    val refreshTick = remember { mutableStateOf(0) }

    LaunchedEffect(refreshTick.value) {
        // Runs on first composition and on each counter change. A failure keeps the items already
        // shown and only sets error.
        NordezaApi(ctx).get(endpoint)
            .onSuccess { j ->
                val arr = j.optJSONArray("items") ?: JSONArray()
                setCache(arr)
                items.value = parseSms(arr)
                error.value = null
            }
            .onFailure { error.value = it.message }
    }

    Scaffold(
        containerColor = bg,
        topBar = {
            TopAppBar(
                title = { Text(title, color = navy, fontWeight = FontWeight.Bold) },
                navigationIcon = { NavigationIconContent(onBack) },
                actions = { IconButton(onClick = { refreshTick.value++ }) { Icon(Icons.Default.Refresh, "Actualiser") } },
            )
        },
        bottomBar = { NordezaBottomNav(route, onNav) },
    ) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            error.value?.let { item { Text(it, color = danger) } }
            // The empty hint is hidden while an error is shown, so a failed first load shows only
            // the error.
            if (items.value.isEmpty() && error.value == null) item { Text("Aucun SMS.", color = textMute) }
            // Rows are keyed by SMS id. The ids must be distinct within the list, because
            // LazyColumn requires unique keys.
            items(items.value.size, key = { items.value[it].id }) { i ->
                SmsItemContent(items.value, i, endpoint, scope, ctx, refreshTick, error)
            }
        }
    }
}

/**
 * One SMS. A handled SMS shows who handled it; an unhandled one in the messages list offers
 * "Traiter" and "Rembourser".
 */
@Composable
internal fun MessageCard(item: SmsItem, isMessages: Boolean, onHandle: (String) -> Unit, onRefund: (String) -> Unit) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(item.sender, color = navy, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Text(ago(item.receivedAt), color = textMute, fontSize = 11.sp)
            }
            Text(item.body, fontSize = 13.sp)
            // Only the optional fields that are present are joined with " · ", and the line is
            // left out when none is present. The amount is shown followed by F.
            val meta = listOfNotNull(item.platformName, item.phone?.let { "📱 $it" }, item.amount?.let { "💰 $it F" })
            if (meta.isNotEmpty()) Text(meta.joinToString(" · "), color = textMute, fontSize = 12.sp)
            // REFUND shows as refunded and any other non-null status as handled. The handler's
            // username and the relative time are appended when present.
            if (item.handledStatus != null) {
                Text(
                    (if (item.handledStatus == "REFUND") "↩ Remboursé" else "✅ Traité") +
                        (item.handledByUsername?.let { " par $it" } ?: "") + (item.handledAt?.let { " · ${ago(it)}" } ?: ""),
                    color = textMute, fontSize = 11.sp,
                )
            } else if (isMessages) {
                Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { onHandle(item.id) }) { Text("Traiter") }
                    OutlinedButton(onClick = { onRefund(item.id) }) { Text("Rembourser") }
                }
            }
        }
    }
}

/**
 * getJSONObject throws on an entry that is not an object. The cached read in SmsListScreen catches
 * this with runCatching.
 */
internal fun parseSms(arr: JSONArray): List<SmsItem> = (0 until arr.length()).map { i ->
    val o = arr.getJSONObject(i)
    // s turns a missing key or a JSON null into null, where optString alone would return the text
    // null for a JSON null.
    fun s(k: String) = if (o.isNull(k)) null else o.optString(k)
    // id, sender, body and receivedAt use optString directly, so they become empty strings when
    // missing.
    SmsItem(o.optString("id"), o.optString("sender"), o.optString("body"), s("phone"), s("amount"),
        o.optString("receivedAt"), s("platformName"), s("handledStatus"), s("handledByUsername"), s("handledAt"))
}
