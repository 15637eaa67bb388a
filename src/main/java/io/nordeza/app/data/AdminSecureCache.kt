package io.nordeza.app.data

import android.content.Context
import org.json.JSONObject

/** Last admin payloads, kept in the app's private preferences with the time they were saved. */
object AdminSecureCache {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("nordeza_admin_cache", Context.MODE_PRIVATE)

    fun putJson(ctx: Context, key: String, json: JSONObject) {
        prefs(ctx).edit().putString(key, JSONObject().put("savedAt", System.currentTimeMillis()).put("payload", json).toString()).apply()
    }

    fun getJson(ctx: Context, key: String): CachedAdminJson? = runCatching {
        val stored = JSONObject(prefs(ctx).getString(key, null) ?: return null)
        CachedAdminJson(stored.getJSONObject("payload"), stored.getLong("savedAt"))
    }.getOrNull()

    fun clear(ctx: Context) {
        prefs(ctx).edit().clear().commit()
    }
}
