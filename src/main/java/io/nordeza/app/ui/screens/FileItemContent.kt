/*
 * Builds the row content for a lazy list of files, indexed into items, and wires each FileCard to
 * download, confirm and reject actions. actionLoading holds the id of the file whose action is in
 * flight, so only that row is shown as busy. Reject posts the file id with a reject action, then
 * clears actionLoading and either increments refreshTick on success or stores the failure message
 * in error.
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

fun fileItemContent(
    items: List<FileItem>,
    ctx: Context,
    scope: CoroutineScope,
    actionLoading: MutableState<String?>,
    token: MutableState<String>,
    error: MutableState<String?>,
    server: MutableState<String>,
    refreshTick: MutableState<Int>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val f = items[index]
    val busy = actionLoading.value == f.id
    val onDownload = remember(f, ctx) { FilesScreenDownloadClick(f, ctx, token, error, server) }
    val onConfirm = remember(f, scope, ctx) { FilesScreenConfirmClick(f, scope, actionLoading, ctx, refreshTick, error) }
    val onReject = remember<() -> Unit>(f, scope, ctx) {
        {
            // Marked busy before launching, so the row shows progress at once.
            actionLoading.value = f.id
            scope.launch {
                val api = NordezaApi(ctx)
                api.post("/api/native/sub/files/handle", JSONObject().put("fileId", f.id).put("action", "reject"))
                    .fold(
                        onSuccess = {
                            actionLoading.value = null
                            refreshTick.value = refreshTick.value + 1
                        },
                        onFailure = {
                            actionLoading.value = null
                            error.value = it.message
                        }
                    )
            }
        }
    }
    FileCard(f, busy, onDownload, onConfirm, onReject)
}
