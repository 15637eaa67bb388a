package io.nordeza.app.data

import org.json.JSONObject

/** An admin payload, fresh or from [AdminSecureCache] when the network failed. */
data class AdminLoadResult(
    val json: JSONObject,
    val fromCache: Boolean,
    val savedAt: Long,
    val refreshError: String? = null,
    val serverReachable: Boolean = true,
)
