package io.nordeza.app.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** One-shot session events; [expired] fires when the session is reported as expired. */
object NordezaSessionEvents {
    /**
     * There is no replay, so a signal sent while nobody collects is lost. The single buffer slot
     * lets tryEmit succeed while a collector is busy.
     */
    private val _expired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val expired: SharedFlow<Unit> = _expired.asSharedFlow()

    fun notifyExpired() {
        _expired.tryEmit(Unit)
    }
}
