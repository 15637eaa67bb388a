/*
 * Shows one informational banner whose text depends on the two mode flags. Each text explains that
 * settings apply to a single platform, or what the connection status means.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AdminPlatformControlsBannerItem(
    private val autoMode: Boolean,
    private val connectMode: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AdminBanner(
            text = when {
                // autoMode is tested first, so when both flags are true the auto text wins; with
                // both false the general fallback text is shown.
                autoMode -> "Chaque changement ne concerne que cette plateforme. Les jobs déjà pris restent protégés contre les doublons."
                connectMode -> "Connecté signifie que la session enregistrée répond encore. Une session rouge doit être reconnectée sur l'espace sécurisé de la plateforme."
                else -> "Chaque réglage ne concerne que la plateforme affichée. Rien n'est appliqué aux autres."
            },
            tone = AdminTone.INFO,
        )
    }
}
