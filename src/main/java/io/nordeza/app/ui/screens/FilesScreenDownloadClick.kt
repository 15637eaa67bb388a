/*
 * Click handler that downloads one file's spreadsheet through Android's DownloadManager and
 * authenticates with the stored session token. Problems are reported through the shared error
 * state rather than thrown.
 */
package io.nordeza.app.ui.screens

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.compose.runtime.MutableState

internal class FilesScreenDownloadClick(
    private val f: FileItem,
    private val ctx: Context,
    private val token: MutableState<String>,
    private val error: MutableState<String?>,
    private val server: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // A blank token means there is no session, so no request is built and the user is told to
        // log in again.
        if (token.value.isBlank()) {
            error.value = "Session expirée : reconnecte-toi"
        } else {
            // The server value is joined as it stands, so a trailing slash on it gives a double
            // slash before api.
            val url = "${server.value}/api/native/sub/files/download?id=${f.id}"
                // The bearer header travels with the download request; file number 42 is saved as
                // nordeza-42.xlsx in the app's external downloads folder.
                val request = DownloadManager.Request(Uri.parse(url))
                    .addRequestHeader("Authorization", "Bearer ${token.value}")
                    .setTitle("NORDEZA fichier #${f.number}")
                    .setMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(
                        ctx,
                        Environment.DIRECTORY_DOWNLOADS,
                        "nordeza-${f.number}.xlsx"
                    )
                // Enqueue returns a non-null id, so the elvis branch sets the error only when
                // getSystemService returns null.
                ctx.getSystemService(DownloadManager::class.java)?.enqueue(request)
                    ?: run { error.value = "Téléchargement Android indisponible" }
        }
    }
}
