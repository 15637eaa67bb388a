package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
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
import kotlinx.coroutines.launch

/** Auto-approbation ("auto"), Plateformes ("platforms") and Connexions ("connect"): one card per platform. */
@Composable
fun AdminPlatformControlsScreen(modifier: Modifier, compact: Boolean, kind: String, onOpenMenu: () -> Unit, onOpenWeb: (String) -> Unit) {
    val context = LocalContext.current
    val repository = remember(context) { AdminRepository(context) }
    val scope = rememberCoroutineScope()
    val notice = remember(kind) { mutableStateOf<Pair<String, AdminTone>?>(null) }
    val decision = remember(kind) { mutableStateOf<PlatformDecision?>(null) }
    val busy = remember { mutableStateOf(false) }
    val refresh = remember { mutableIntStateOf(0) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val controls = remember { mutableStateOf<List<AdminPlatformControl>>(emptyList()) }
    val autoMode = kind == "auto"
    val connectMode = kind == "connect"
    LaunchedEffect(refresh.intValue) {
        loading.value = true
        repository.platforms().onSuccess {
            controls.value = it.json.toAdminPlatformControls()
            error.value = null
        }.onFailure { error.value = it.message }
        loading.value = false
    }
    Column(modifier.fillMaxSize()) {
        AdminHeader(
            if (autoMode) "Auto-approbation" else if (connectMode) "Connexions" else "Plateformes",
            if (autoMode) "Dépôts validés sans assistant" else if (connectMode) "Sessions des plateformes" else "Dépôts, retraits et ConnectPay"
        ) { refresh.intValue++ }
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(if (compact) 10.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp)
        ) {
            AdminPlatformControlsListContent(onOpenMenu, autoMode, connectMode, notice, decision, busy, refresh, loading, onOpenWeb, error)(this)
            items(controls.value.size) { AdminPlatformControlItemContent(controls.value, autoMode, connectMode, onOpenWeb, decision)(this, it) }
        }
    }
    // A pending choice is sent only after confirmation; a refused one stays open to be sent again.
    decision.value?.let { choice ->
        AlertDialog(
            onDismissRequest = { if (!busy.value) decision.value = null },
            title = { Text("Confirmer ?") },
            text = {
                Text(
                    "${choice.platform.name.ifBlank { choice.platform.code }}\n" +
                        "${if (choice.action == "deposit_auto") "Auto-approbation des dépôts" else if (choice.action == "connectpay") "ConnectPay" else "Mode de retrait"} : " +
                        when (choice.value) { "true" -> "activé"; "false" -> "désactivé"; else -> choice.value }
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    busy.value = true
                    scope.launch { submitPlatformDecision(choice, repository, notice, decision, refresh, busy) }
                }, enabled = !busy.value) { Text(if (busy.value) "Envoi…" else "Confirmer") }
            },
            dismissButton = { TextButton(onClick = { decision.value = null }, enabled = !busy.value) { Text("Annuler") } },
        )
    }
}

internal fun buildAdminPlatformControlsList(
    onBack: () -> Unit,
    autoMode: Boolean,
    connectMode: Boolean,
    noticeState: MutableState<Pair<String, AdminTone>?>,
    decisionState: MutableState<PlatformDecision?>,
    busyState: MutableState<Boolean>,
    refreshState: MutableIntState,
    loadingState: MutableState<Boolean>,
    onOpenWeb: (String) -> Unit,
    errorState: MutableState<String?>,
    scope: LazyListScope,
) {
    scope.item { AdminPlatformControlsBackButtonItem(onBack)(this) }
    scope.item { AdminPlatformControlsBannerItem(autoMode, connectMode)(this) }
    errorState.value?.let { scope.item { AdminPlatformControlsErrorItem(it, refreshState)(this) } }
    noticeState.value?.let { scope.item { AdminPlatformControlsNoticeItem(it, noticeState)(this) } }
    if (loadingState.value) scope.item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
}

/** The platform's settings for this kind; each choice only proposes a decision, confirmed by the screen. */
@Composable
internal fun PlatformControlCard(control: AdminPlatformControl, autoMode: Boolean, connectMode: Boolean, onConnect: () -> Unit, onDecision: (String, String) -> Unit) {
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surface)) {
        Column(Modifier.fillMaxWidth().padding(15.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(control.name.ifBlank { control.code }, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                StatusPill(if (control.active) "Active" else "Inactive", if (control.active) AdminTone.SUCCESS else AdminTone.NEUTRAL)
            }
            Text("${control.code} · ${control.provider}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            if (autoMode) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Auto-approbation des dépôts", Modifier.weight(1f))
                    Switch(control.depositAutoApprove, { onDecision("deposit_auto", it.toString()) })
                }
            } else if (connectMode) {
                StatusPill(if (control.connected) "Connecté" else "Session à reconnecter", if (control.connected) AdminTone.SUCCESS else AdminTone.ERROR)
                control.lastTestedAt?.let { Text("Dernier test : ${adminExactDateTime(it)}", fontSize = 12.sp) }
                AdminInlineButton(text = if (control.connected) "Reconnecter" else "Connecter", primary = !control.connected, onClick = onConnect)
            } else {
                Text("Mode de retrait", fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("OFF" to "Arrêté", "MANUAL" to "Manuel", "AUTO" to "Automatique").forEach { (mode, label) ->
                        FilterChip(control.withdrawalMode == mode, { onDecision("withdrawal_mode", mode) }, { Text(label) })
                    }
                }
                Text("Retrait instantané : ${if (control.withdrawInstant) "oui" else "non"} · Ordre : ${control.orderRule}", fontSize = 12.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("ConnectPay", Modifier.weight(1f))
                    Switch(control.connectPayEnabled, { onDecision("connectpay", it.toString()) })
                }
            }
        }
    }
}
