package io.nordeza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import io.nordeza.app.ui.theme.bg
import io.nordeza.app.ui.theme.textMute
import kotlinx.coroutines.launch

/**
 * Withdrawal follow-up: the same cards as SubPaiementsScreen, whose action asks for the PIN and
 * sends a relance (submitRelance).
 */
@Composable
fun SubRetraitScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val items = remember { mutableStateOf<List<PaiementItem>>(emptyList()) }
    val manuelPlatforms = remember { mutableStateOf<List<String>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val selected = remember { mutableStateOf<PaiementItem?>(null) }
    val pin = remember { mutableStateOf("") }
    val actionBusy = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) { refresh(scope, ctx, items, loading, error, manuelPlatforms) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Suivi des retraits") },
                navigationIcon = { SubPaiementsBackIcon(onBack)() },
                actions = { with(SubPaiementsRefreshIcon(scope, ctx, items, loading, error, manuelPlatforms)) { invoke() } },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().background(bg).padding(12.dp)) {
            notice.value?.let {
                Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFECFDF5)), modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                    with(SubPaiementsCardTitle(it)) { invoke() }
                }
            }
            when {
                loading.value && items.value.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                error.value != null && items.value.isEmpty() -> Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFFEF2F2))) {
                    with(SubPaiementsErrorText(error)) { invoke() }
                }
                items.value.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Aucun retrait à relancer.", color = textMute)
                }
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(items.value.size, key = ItemKeyAt({ it.id }, items.value)) { i ->
                        SubPaiementsItemContent(items.value, selected, pin)(this, i)
                    }
                }
            }
        }
    }

    selected.value?.let { target ->
        val close = { selected.value = null; error.value = null }
        AlertDialog(
            onDismissRequest = { if (!actionBusy.value) close() },
            title = { Text(target.actionLabel ?: "Relancer ce retrait") },
            // A refused relance (wrong PIN, 409) shows in the dialog, which stays open for a retry.
            text = {
                Column {
                    PinField(pin)
                    if (error.value != null) with(SubPaiementsErrorText(error)) { invoke() }
                }
            },
            confirmButton = {
                Button(
                    enabled = pin.value.isNotBlank() && !actionBusy.value,
                    onClick = {
                        actionBusy.value = true
                        scope.launch { submitRelance(ctx, target, pin, notice, selected, scope, items, loading, error, manuelPlatforms, actionBusy) }
                    },
                ) { ActionLabel(target, actionBusy) }
            },
            dismissButton = { TextButton(enabled = !actionBusy.value, onClick = close) { Text("Annuler") } },
        )
    }
}
