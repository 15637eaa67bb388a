package io.nordeza.app.data

import android.content.Context

/** Session stored in the app's private preferences: server address, token and role. */
object NordezaPrefs {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("nordeza_prefs", Context.MODE_PRIVATE)

    fun getServer(ctx: Context): String = prefs(ctx).getString("server", "") ?: ""
    fun getToken(ctx: Context): String? = prefs(ctx).getString("token", null)
    fun getRole(ctx: Context): String? = prefs(ctx).getString("role", null)

    fun setServer(ctx: Context, server: String) { prefs(ctx).edit().putString("server", server).commit() }
    fun setSession(ctx: Context, token: String, role: String?) {
        prefs(ctx).edit().putString("token", token).putString("role", role).commit()
    }

    // The server address stays, so the login screen is prefilled after a logout or a 401.
    fun clear(ctx: Context) {
        prefs(ctx).edit().remove("token").remove("role").commit()
    }
}
