/*
 * Pairs a parsed JSON payload with the time it was saved.
 */
package io.nordeza.app.data

import org.json.JSONObject

data class CachedAdminJson(
  val payload: JSONObject,
  val savedAt: Long
)
