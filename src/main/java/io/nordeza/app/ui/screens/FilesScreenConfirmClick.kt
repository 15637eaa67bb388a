/*
 * Click handler that asks the server to confirm one file. Shared state marks the file as busy
 * until the call finishes, and the list is refreshed on success.
 */
package io.nordeza.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import io.nordeza.app.data.NordezaApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class FilesScreenConfirmClick(
    private val f: FileItem,
    private val scope: CoroutineScope,
    private val actionLoading: MutableState<String?>,
    private val ctx: Context,
    private val refreshTick: MutableState<Int>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Set before the coroutine starts so the row shows its busy state at once. It is cleared
        // again on both outcomes.
        actionLoading.value = f.id
                scope.launch {
                    val api = NordezaApi(ctx)
                    api.post("/api/native/sub/files/handle", JSONObject().put("fileId", f.id).put("action", "confirm"))
                    .onSuccess {
                        actionLoading.value = null
                        // Bumping the counter signals observers of refreshTick to reload.
                        refreshTick.value += 1
                    }.onFailure { e ->
                        actionLoading.value = null
                        // The message can be null, which leaves error null.
                        error.value = e.message
                    }
                }
    }
}
