/*
 * Opens a long-lived server-sent-events stream, authenticated with the stored bearer token, and
 * passes only each event's type to a callback. connect builds the request from saved prefs and
 * keeps the EventSource in source; close cancels it and clears the field. The client turns off the
 * read timeout so that a stream which stays idle is not dropped.
 */
package io.nordeza.app.data

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

/** Server-sent events from /api/native/sub/stream. */
class NordezaSse(private val ctx: Context) {
    private var source: EventSource? = null
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    suspend fun connect(onEvent: (String) -> Unit, onError: (() -> Unit)? = null) {
        val base = NordezaPrefs.getServer(ctx).trimEnd('/')
        // With no saved token, connect returns without opening a stream or calling onError.
        val token = NordezaPrefs.getToken(ctx) ?: return
        val request = Request.Builder()
            .url("$base/api/native/sub/stream")
            .header("Authorization", "Bearer $token")
            .header("Accept", "text/event-stream")
            .build()
        val listener = object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {}
            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                // Event data is discarded, and events with a null or empty type are ignored.
                if (!type.isNullOrEmpty()) onEvent(type)
            }
            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                onError?.invoke()
            }
            override fun onClosed(eventSource: EventSource) {}
        }
        source = EventSources.createFactory(client).newEventSource(request, listener)
    }

    fun close() {
        try { source?.cancel() } catch (_: Exception) {}
        source = null
    }
}
