/*
 * Suspends while it posts one access's accessId and requested isOnline flag as JSON to the
 * subscription toggle endpoint.
 */
package io.nordeza.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import io.nordeza.app.data.NordezaApi
import org.json.JSONObject

internal suspend fun toggleSubscription(
    ctx: Context, p: PlatformAccess, newState: Boolean, refreshTick: MutableState<Int>
) {
    // Every call builds a new NordezaApi from ctx.
    val api = NordezaApi(ctx)
    // Refresh only once the server has accepted the toggle
    api.post("/api/native/sub/toggle", JSONObject().put("accessId", p.accessId).put("isOnline", newState))
        .onSuccess { refreshTick.value++ }
}
