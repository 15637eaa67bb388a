/*
 * Shows the sub-platform's payments awaiting handling and lets the user act on one after entering
 * a PIN. SubPaiementsScreen keeps its state in remembered MutableState holders and passes them to
 * the shared refresh function, which fills items and manuelPlatforms from a JSON response.
 * PaiementCard draws each row. Its action button stores the item in selected, which opens a
 * dialog. The dialog's confirm button posts the PIN and payment id, shows the outcome as a notice
 * and reloads the list. PinField and paymentExactTime handle PIN entry and timestamp display.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nordeza.app.data.NordezaApi
import io.nordeza.app.ui.theme.bg
import io.nordeza.app.ui.theme.navy
import io.nordeza.app.ui.theme.textMute
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * State is held through remember, so it survives recomposition but not leaving the composition;
 * onBack is wired only to the top bar's back button.
 */
@Composable
fun SubPaiementsScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each holder is read during composition and written from coroutines, so any write redraws the
    // parts of the screen that read it.
    val items = remember { mutableStateOf<List<PaiementItem>>(emptyList()) }
    val manuelPlatforms = remember { mutableStateOf<List<String>>(emptyList()) }
    // loading drives the spinner only while the list is empty; actionBusy separately locks the
    // dialog during a submission.
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // notice is set only after an action and is never cleared here, so it stays visible until the
    // next action result overwrites it.
    val notice = remember { mutableStateOf<String?>(null) }
    val selected = remember { mutableStateOf<PaiementItem?>(null) }
    val pin = remember { mutableStateOf("") }
    val actionBusy = remember { mutableStateOf(false) }

    // Zero-argument shorthand that resolves to the top-level refresh with this screen's states and
    // the payments path instead of the default one.
    fun refresh() = refresh(scope, ctx, items, loading, error, manuelPlatforms, "/api/native/sub/paiements")

    // Keyed on Unit, so the first load runs once when the screen enters composition, not on every
    // recomposition; later loads come from the ↻ button or after an action.
    LaunchedEffect(Unit) { refresh() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mes paiements à traiter") },
                navigationIcon = { TextButton(onClick = onBack) { Text("← Retour") } },
                actions = { TextButton(onClick = { refresh() }) { Text("↻") } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = navy,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White,
                    actionIconContentColor = Color.White,
                ),
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().background(bg).padding(12.dp)) {
            // Shows the codes the backend reported under manuelPlatforms, joined with " · "; the
            // line is hidden when none are reported.
            if (manuelPlatforms.value.isNotEmpty()) {
                Text(
                    "Mode semi-auto : ${manuelPlatforms.value.joinToString(" · ")}",
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = textMute, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                )
            }
            notice.value?.let {
                Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFECFDF5)), modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                    Text(it, modifier = Modifier.padding(10.dp), color = Color(0xFF15803D), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }

            when {
                // Branch order matters: the spinner wins only when nothing is loaded yet, so a
                // reload over an existing list keeps the rows visible.
                loading.value && items.value.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                // refresh sets error only when no items are loaded, so this card stands in for an
                // empty list rather than hiding rows already shown.
                error.value != null -> Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFFEF2F2))) {
                    Text(error.value ?: "", modifier = Modifier.padding(12.dp), color = Color(0xFFB42318))
                }
                // Reached when loading has finished without error and produced no items.
                items.value.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("✅", fontSize = 48.sp); Text("Aucun retrait à traiter.", color = textMute, fontSize = 14.sp)
                    }
                }
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(items.value) { item ->
                        PaiementCard(item) {
                            // Opening the dialog for another item also empties the PIN, so a code
                            // typed for an earlier payment is not carried over.
                            selected.value = item
                            pin.value = ""
                        }
                    }
                }
            }
        }
    }

    // The dialog exists only while selected is non-null; clearing selected is what closes it.
    selected.value?.let { target ->
        AlertDialog(
            onDismissRequest = { if (!actionBusy.value) selected.value = null },
            title = { Text(target.actionLabel ?: "Traiter ce retrait") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Groups the amount's digits by thousands
                    val amount = target.amount.toString().reversed().chunked(3).joinToString(" ").reversed()
                    // The grouping reverses the digits, cuts them into threes and reverses back,
                    // e.g. 1250000 gives "0000521", then "000 052 1", then "1 250 000".
                    Text("${target.platformCode} · $amount F · ${target.phone}")
                    // Only an exact match on this label adds the warning; any other label shows
                    // none.
                    if (target.actionLabel == "Confirmer seulement") {
                        Text(
                            "L'argent est déjà parti. Cette action confirme seulement et ne doit jamais repayer.",
                            color = Color(0xFF065F46),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // Confirm stays disabled until this field holds at least one digit.
                    PinField(pin)
                }
            },
            confirmButton = {
                Button(
                    enabled = pin.value.isNotBlank() && !actionBusy.value,
                    onClick = {
                        actionBusy.value = true
                        scope.launch {
                            // A NordezaApi is built for each submission from the composable's
                            // context.
                            val api = NordezaApi(ctx)
                            // Only the typed PIN and the item's id are sent.
                            val payload = JSONObject().put("pin", pin.value).put("paymentId", target.id)
                            val result = api.post("/api/native/sub/payer", payload)
                            // Any response body, with ok true or false, closes the dialog, clears
                            // the PIN and reloads; e.g. {"ok":false,"error":""} shows "Action
                            // refusée" because the blank error falls back.
                            result.getOrNull()?.let {
                                val ok = it.optBoolean("ok")
                                notice.value = if (ok) "Ordre enregistré. La sous-plateforme revérifie dans quelques secondes." else (it.optString("error").ifBlank { "Action refusée" })
                                selected.value = null
                                pin.value = ""
                                refresh()
                            }
                            // On a failed request the dialog stays open with the PIN kept, and the
                            // exception message, or "Erreur", goes to the notice behind the
                            // dialog.
                            result.exceptionOrNull()?.let { notice.value = it.message ?: "Erreur" }
                            // Reset on both paths so the buttons and dismissal unlock; this runs
                            // once refresh has been launched, not after it finishes.
                            actionBusy.value = false
                        }
                    },
                ) { Text(if (actionBusy.value) "…" else (target.actionLabel ?: ""), fontSize = 10.sp, fontWeight = FontWeight.Black) }
            },
            dismissButton = { TextButton(enabled = !actionBusy.value, onClick = { selected.value = null }) { Text("🔒 Garder fermé") } },
        )
    }
}

/**
 * Loads a PaiementItem list into the given states. The path defaults to the withdrawal follow-up list
 * of SubRetraitScreen, which SubPaiementsRefreshIcon and submitRelance reload.
 */
internal fun refresh(
    scope: CoroutineScope,
    ctx: Context,
    items: MutableState<List<PaiementItem>>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    manuelPlatforms: MutableState<List<String>>,
    path: String = "/api/native/sub/retraits",
) {
    // Runs in the caller's scope, so the load is cancelled along with that scope; overlapping
    // calls each launch a request and the last to finish sets items.
    scope.launch {
        // The spinner flag is raised only for an empty list, matching the screen's branch order,
        // so reloads keep the old rows visible.
        if (items.value.isEmpty()) loading.value = true
        // Cleared up front so an earlier error does not outlive a successful retry.
        error.value = null
        try {
            val r = NordezaApi(ctx).get(path)
            // A response without an items array counts as empty and replaces the current list with
            // an empty one.
            r.getOrNull()?.let { o ->
                val arr = o.optJSONArray("items") ?: JSONArray()
                val list = mutableListOf<PaiementItem>()
                for (i in 0 until arr.length()) {
                    // getString makes id mandatory; other fields use opt lookups with empty, zero
                    // or false defaults, and the three nullable ones use isNull so a missing key
                    // or JSON null both become Kotlin null.
                    val x = arr.getJSONObject(i)
                    list.add(PaiementItem(
                        id = x.getString("id"),
                        requestNumber = x.optString("requestNumber"),
                        phone = x.optString("phone"),
                        amount = x.optLong("amount"),
                        network = x.optString("network"),
                        status = x.optString("status"),
                        platformCode = x.optString("platformCode"),
                        errorMsg = if (x.isNull("errorMsg")) null else x.optString("errorMsg"),
                        createdAt = x.optString("createdAt"),
                        traceText = x.optString("traceText", "Aucun ordre enregistré sur un téléphone"),
                        traceTone = x.optString("traceTone", "inconnu"),
                        alertMessage = if (x.isNull("alertMessage")) null else x.optString("alertMessage"),
                        actionLabel = if (x.isNull("actionLabel")) null else x.optString("actionLabel"),
                        actionAllowed = x.optBoolean("actionAllowed"),
                        robotRunning = x.optBoolean("robotRunning"),
                    ))
                }
                // The list is built fully before this single assignment, so readers see either the
                // old or the new list, never a partial one.
                items.value = list
                val mp = o.optJSONArray("manuelPlatforms") ?: JSONArray()
                // Each manuelPlatforms entry must be an object and only its code is kept, e.g.
                // [{"code":"A"},{"code":"B"}] becomes A and B.
                manuelPlatforms.value = (0 until mp.length()).map { mp.getJSONObject(it).optString("code") }
            }
            // A failed request leaves items and manuelPlatforms untouched and shows its message
            // only when nothing is loaded.
            r.exceptionOrNull()?.let { if (items.value.isEmpty()) error.value = it.message }
        } finally {
            // The finally block clears the flag even when parsing throws, as with an entry that
            // has no id.
            loading.value = false
        }
    }
}

/**
 * Everything shown comes from the item; onAction is the only outlet, called from the button.
 */
@Composable
internal fun PaiementCard(item: PaiementItem, onAction: () -> Unit) {
    // Status strings map to a background, text colour and label; any status not listed, including
    // an empty one, shows as "À payer".
    val (statusBg, statusFg, statusLabel) = when (item.status) {
        "failed" -> Triple(Color(0xFFFEE2E2), Color(0xFF991B1B), "❌ Échec")
        "paid" -> Triple(Color(0xFFECFDF5), Color(0xFF065F46), "💰 Payé · à confirmer")
        "confirming" -> Triple(Color(0xFFEFF6FF), Color(0xFF1D4ED8), "⏳ Confirmation")
        "URGENT_MANUAL" -> Triple(Color(0xFFFEF2F2), Color(0xFF991B1B), "🚨 Vérification")
        else -> Triple(Color(0xFFFEF3C7), Color(0xFF92400E), "⏳ À payer")
    }
    Card(elevation = CardDefaults.cardElevation(2.dp), modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))) {
        Column(Modifier.padding(12.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("${item.platformCode} · N°${item.requestNumber}", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // A 999 dp corner radius rounds the badge ends fully whatever its height.
                Box(Modifier.clip(RoundedCornerShape(999.dp)).background(statusBg).padding(horizontal = 8.dp, vertical = 4.dp)) {
                    Text(statusLabel, color = statusFg, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("📱 ${item.phone}", color = textMute, fontSize = 12.sp)
                Spacer(Modifier.width(8.dp))
                Box(Modifier.clip(RoundedCornerShape(6.dp)).background(Color(0xFFE0F2FE)).padding(horizontal = 6.dp, vertical = 2.dp)) {
                    Text(item.network, color = Color(0xFF075985), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            // Groups the amount's digits by thousands
            val amountText = item.amount.toString().reversed().chunked(3).joinToString(" ").reversed()
            // Uses the same thousands grouping as the dialog, e.g. 5000 becomes "5 000 F".
            Text("${amountText} F", color = navy, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // The backend's createdAt string, reformatted by paymentExactTime.
            Text("Heure : ${paymentExactTime(item.createdAt)}", color = textMute, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            // The error text is cut to its first 80 characters; a blank message is not shown.
            if (!item.errorMsg.isNullOrBlank()) Text(item.errorMsg.take(80), color = Color(0xFF991B1B), fontSize = 10.sp, modifier = Modifier.padding(top = 4.dp))
            // traceTone picks the colour: "echoue" red, "parti" green, and anything else muted,
            // including the "inconnu" default set in refresh.
            Text("↳ ${item.traceText}", color = when (item.traceTone) {
                "echoue" -> Color(0xFFB91C1C)
                "parti" -> Color(0xFF166534)
                else -> textMute
            }, fontSize = 11.sp, modifier = Modifier.padding(top = 5.dp))
            // A blank alert is hidden; the box is red only when the action label is exactly
            // "Repayer", green otherwise.
            item.alertMessage?.takeIf { it.isNotBlank() }?.let { msg ->
                val critical = item.actionLabel == "Repayer"
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (critical) Color(0xFFFEF2F2) else Color(0xFFECFDF5))
                        .padding(8.dp),
                ) {
                    Text(
                        msg,
                        color = if (critical) Color(0xFF991B1B) else Color(0xFF065F46),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // robotRunning only adds this warning; it does not hide the action button, which
            // depends on actionAllowed and actionLabel.
            if (item.robotRunning) {
                Text(
                    "⏳ Le robot travaille : ne pas interrompre ni repayer.",
                    color = Color(0xFF1D4ED8),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
            // Both conditions must hold: a label without actionAllowed, or actionAllowed without a
            // label, shows no button.
            if (item.actionAllowed && !item.actionLabel.isNullOrBlank()) {
                // "Repayer" gets a red button; every other label gets green.
                Button(
                    onClick = onAction,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (item.actionLabel == "Repayer") Color(0xFFB91C1C) else Color(0xFF047857),
                    ),
                ) {
                    Text(
                        item.actionLabel,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
            }
        }
    }
}

/**
 * Returns the input unchanged whenever parsing or formatting throws, so a malformed timestamp
 * still displays as received.
 */
private fun paymentExactTime(iso: String): String = try {
    // Only the first 19 characters, date and time to the second, are parsed and read as UTC, so
    // fractional seconds and any zone suffix are ignored.
    val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val date = parser.parse(iso.take(19)) ?: Date()
    // No zone is set on the output format, so it uses the device's default time zone; the UTC
    // value is shown in local time, day first.
    SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE).format(date)
} catch (_: Exception) { iso }

/** The PIN field of the payment and withdrawal dialogs: digits only, hidden. */
@Composable
internal fun PinField(pin: MutableState<String>) {
    // Non-digits are dropped and the length capped at 12, e.g. typing "12 a34" leaves "1234"; the
    // number-password keyboard and masking keep the entry hidden.
    OutlinedTextField(
        value = pin.value,
        onValueChange = { pin.value = it.filter(Char::isDigit).take(12) },
        label = { Text("Votre PIN") },
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true,
    )
}
