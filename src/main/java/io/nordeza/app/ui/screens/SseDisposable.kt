/*
 * Closes the wrapped NordezaSse when the owning disposable effect leaves composition or restarts.
 */
package io.nordeza.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import io.nordeza.app.data.NordezaSse

internal class SseDisposable(
    private val sse: NordezaSse,
) : DisposableEffectResult {
    override fun dispose() {
        sse.close()
    }
}
