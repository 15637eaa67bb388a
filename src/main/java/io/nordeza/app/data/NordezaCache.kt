/*
 * Holds process-wide cached JSON text in state flows that collectors can observe. Each setter
 * stores a JSONArray's string form, so a new value replaces the old one.
 */
package io.nordeza.app.data

import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray

object NordezaCache {
    val messagesJson = MutableStateFlow<String?>(null)
    val notifsJson = MutableStateFlow<String?>(null)
    val filesJson = MutableStateFlow<String?>(null)
    /**
     * Dashboard has no setter here and is written through its value directly.
     */
    val dashboardJson = MutableStateFlow<String?>(null)

    fun setMessages(arr: JSONArray) { messagesJson.value = arr.toString() }
    fun setNotifs(arr: JSONArray) { notifsJson.value = arr.toString() }
    fun setFiles(arr: JSONArray) { filesJson.value = arr.toString() }
}
