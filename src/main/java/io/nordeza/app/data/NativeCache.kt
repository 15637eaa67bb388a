/*
 * Keeps raw JSON strings in one shared object: the batch and awaiting-SMS payloads are observable
 * state flows, while per-batch details sit in a plain map; clearAll resets all three.
 */
package io.nordeza.app.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object NativeCache {
    // Stores raw JSON strings
    private val _batches = MutableStateFlow<String?>(null)
    val batches: StateFlow<String?> = _batches

    private val _awaitingSms = MutableStateFlow<String?>(null)
    val awaitingSms: StateFlow<String?> = _awaitingSms

    /**
     * Setting an existing batch id replaces its string, and unlike the flows, updates here notify
     * no observer.
     */
    private val _batchDetails = mutableMapOf<String, String>()

    fun setBatches(json: String) {
        _batches.value = json
    }

    fun setAwaitingSms(json: String) {
        _awaitingSms.value = json
    }

    fun setBatchDetail(batchId: String, json: String) {
        _batchDetails[batchId] = json
    }

    fun getBatchDetail(batchId: String): String? {
        return _batchDetails[batchId]
    }

    fun clearAll() {
        _batches.value = null
        _awaitingSms.value = null
        _batchDetails.clear()
    }
}
