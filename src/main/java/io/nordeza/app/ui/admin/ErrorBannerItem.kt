package io.nordeza.app.ui.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
private fun ErrorBannerItem(error: MutableState<String?>, refresh: MutableIntState) {
    // A null error still shows the banner with a generic message; retry bumps the refresh counter.
    AdminBanner(
        error.value ?: "Chargement impossible", AdminTone.ERROR, "Réessayer",
        { refresh.intValue += 1 },
    )
}
