package io.nordeza.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import io.nordeza.app.data.NordezaSse

/**
 * Compose calls dispose when the effect leaves or restarts, closing the stream.
 */
private class SseDisposable(val sse: NordezaSse) : DisposableEffectResult {
    override fun dispose() { sse.close() }
}
