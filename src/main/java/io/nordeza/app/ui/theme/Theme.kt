/*
 * Defines the app's named color palette and builds a light and a dark Material 3 color scheme from
 * it. NordezaTheme picks one of them by its darkTheme flag, which defaults to the system dark-mode
 * setting, and wraps the content in MaterialTheme. The named colors are public, so screens can use
 * them directly, while the two schemes are private and reached only through NordezaTheme.
 */
package io.nordeza.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val Navy = Color(0xFF123F73)
val NavyDark = Color(0xFF162235)        // fond sombre
val NavySurface = Color(0xFF223149)     // surface sombre
val NavySoft = Color(0xFF2C5F96)
val ActiveBlue = Color(0xFF1976D2)      // primaire
val ActiveBlueSoft = Color(0xFFE8F2FD)
val Gold = Color(0xFFD4A24C)
val GoldSoft = Color(0xFFF4DEB5)
val Sky = Color(0xFF0EA5E9)
val SkyLight = Color(0xFF7DD3FC)
val Indigo = Color(0xFF6366F1)
val Magenta = Color(0xFFEC4899)
val Emerald = Color(0xFF10B981)         // succès
val EmeraldLight = Color(0xFF34D399)
val OrangeBright = Color(0xFFF97316)
val Cyan = Color(0xFF06B6D4)
val Violet = Color(0xFF8B5CF6)

// Sémantique
val Success = Emerald
val Warning = Color(0xFFD97706)
val Danger = Color(0xFFDC2626)
val Info = Color(0xFF2C5184)

// Fond clair, surfaces, texte et bordures
val Bg = Color(0xFFF6F8FC)
val BgSoft = Color(0xFFEDF3FA)
val SurfaceWhite = Color(0xFFFFFFFF)
val TextDark = Color(0xFF0F1729)
val TextMute = Color(0xFF5F6F82)
val Border = Color(0xFFD7E1EC)

/**
 * Roles not set here, such as onSurfaceVariant, keep lightColorScheme's defaults.
 */
private val LightColors = lightColorScheme(
    primary = ActiveBlue,
    onPrimary = Color.White,
    secondary = Gold,
    onSecondary = Navy,
    tertiary = Sky,
    background = Bg,
    onBackground = TextDark,
    surface = SurfaceWhite,
    onSurface = TextDark,
    surfaceVariant = BgSoft,
    error = Danger,
    onError = Color.White,
    outline = Border,
    outlineVariant = Color(0xFFE6ECF3)
)

/**
 * The dark scheme sets no tertiary, onError, outline or outlineVariant, so those take
 * darkColorScheme's defaults and not the light scheme's values.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF69B4FF),
    onPrimary = NavyDark,
    secondary = Gold,
    onSecondary = Navy,
    background = NavyDark,
    onBackground = Color.White,
    surface = NavySurface,
    onSurface = Color.White,
    surfaceVariant = Color(0xFF2A3B55),
    onSurfaceVariant = Color(0xFFCBD5E1),
    error = Danger
)

@Composable
fun NordezaTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content
    )
}
