package io.nordeza.app.data

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

object NordezaDownloader {
    // The bearer header travels with the download request; the file lands in the app's external
    // downloads folder.
    fun download(context: Context, url: String, title: String, fileName: String, token: String): Long? {
        val request = DownloadManager.Request(Uri.parse(url))
            .addRequestHeader("Authorization", "Bearer $token")
            .setTitle(title)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
        return context.getSystemService(DownloadManager::class.java)?.enqueue(request)
    }
}
