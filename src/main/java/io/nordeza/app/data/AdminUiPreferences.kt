package io.nordeza.app.data

import android.content.Context

/** Local display choices of the admin console. */
object AdminUiPreferences {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("nordeza_ui", Context.MODE_PRIVATE)

    // Once per install, the choices made before the redesign are dropped so its defaults apply.
    fun applyRedesignDefaults(ctx: Context) {
        if (!prefs(ctx).contains("redesign")) prefs(ctx).edit().clear().putBoolean("redesign", true).apply()
    }

    fun darkMode(ctx: Context): Boolean? = prefs(ctx).takeIf { it.contains("dark") }?.getBoolean("dark", false)
    fun setDarkMode(ctx: Context, dark: Boolean) { prefs(ctx).edit().putBoolean("dark", dark).apply() }
    fun compact(ctx: Context): Boolean = prefs(ctx).getBoolean("compact", false)
    fun setCompact(ctx: Context, compact: Boolean) { prefs(ctx).edit().putBoolean("compact", compact).apply() }
}
