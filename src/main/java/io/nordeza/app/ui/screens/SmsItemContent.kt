/*
 * Renders one SMS entry as a MessageCard with handle and refund actions. Each action launches a
 * coroutine on the given scope that posts the SMS id and a status to the same messages endpoint.
 * On success it increments the shared refresh tick; on failure it stores the failure message in
 * the shared error state.
 */
package io.nordeza.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import io.nordeza.app.data.NordezaApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// Refunds the given SMS and bumps the refresh tick once the server accepts it.
internal class SmsRefundLauncher(
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val refreshTick: MutableState<Int>,
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(id: String) {
        scope.launch {
            val api = NordezaApi(ctx)
            // The REFUND status is what sets this apart from the handle action, which posts
            // HANDLED to the same path.
            val result = api.post("/api/native/sub/messages/handle", JSONObject().put("smsId", id).put("status", "REFUND"))
            if (result.isSuccess) {
                refreshTick.value = refreshTick.value + 1
            }
            // The failure's message, which may be null, replaces the current error; a success
            // leaves the error as it was.
            result.onFailure { error.value = it.message }
        }
    }
}

// Marks the given SMS handled and bumps the refresh tick once the server accepts it.
internal class SmsHandleLauncher(
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val refreshTick: MutableState<Int>,
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(id: String) {
        scope.launch {
            val result = NordezaApi(ctx).post("/api/native/sub/messages/handle", JSONObject().put("smsId", id).put("status", "HANDLED"))
            if (result.isSuccess) refreshTick.value = refreshTick.value + 1
            result.onFailure { error.value = it.message }
        }
    }
}

@Composable
internal fun LazyItemScope.SmsItemContent(
    items: List<SmsItem>,
    index: Int,
    endpoint: String,
    scope: CoroutineScope,
    ctx: Context,
    refreshTick: MutableState<Int>,
    error: MutableState<String?>,
) {
    val item = items[index]
    // This is a substring check, so any endpoint path containing "messages" turns on this flag for
    // MessageCard.
    val isMessages = endpoint.contains("messages")
    // Rebuilt only when scope or ctx changes; refreshTick and error are captured from the
    // composition that created the launcher.
    val onHandle = remember(scope, ctx) { SmsHandleLauncher(scope, ctx, refreshTick, error) }
    val onRefund = remember(scope, ctx) { SmsRefundLauncher(scope, ctx, refreshTick, error) }
    MessageCard(item, isMessages, onHandle, onRefund)
}
