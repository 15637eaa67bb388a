package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.OfflineBannerItem(
  savedAt: androidx.compose.runtime.MutableState<Long>,
  serverReachable: androidx.compose.runtime.MutableState<Boolean>,
) {
  // Reads both states here, so changes to either recompose the banner. The refresh error text is
  // fixed.
  OfflineBanner(
    savedAt = savedAt.value,
    refreshError = "Actualisation indisponible",
    serverOnline = serverReachable.value,
  )
}
