/*
 * Posts a relance request for one withdrawal payment together with the entered PIN. On success it
 * shows the server's message, clears the selection and the PIN, then calls refresh with the list,
 * loading, error and platform states. On failure it stores the error text instead.
 */
package io.nordeza.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import io.nordeza.app.data.NordezaApi
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal suspend fun submitRelance(
    ctx: Context,
    item: PaiementItem,
    pin: MutableState<String>,
    notice: MutableState<String?>,
    selected: MutableState<PaiementItem?>,
    scope: CoroutineScope,
    items: MutableState<List<PaiementItem>>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    manuelPlatforms: MutableState<List<String>>,
    actionBusy: MutableState<Boolean>
) {
    val result = NordezaApi(ctx).post(
        "/api/native/sub/retrait-relance",
        JSONObject().put("withdrawalPaymentId", item.id).put("pin", pin.value)
    )
    result.onSuccess {
        notice.value = it.optString("message", "Action enregistrée")
        selected.value = null
        pin.value = ""
        refresh(scope, ctx, items, loading, error, manuelPlatforms)
    }.onFailure { error.value = it.message ?: "Action refusée" }
    // Runs after both the success and the failure branch, so the busy flag is lowered whichever
    // way the request ended.
    actionBusy.value = false
}
