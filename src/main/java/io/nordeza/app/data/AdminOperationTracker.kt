package io.nordeza.app.data

import java.util.concurrent.atomic.AtomicInteger

/** Counts running financial operations so the update flow can wait for them (AppUpdateState.Busy). */
object AdminOperationTracker {
    private val running = AtomicInteger()
    val isBusy: Boolean get() = running.get() > 0

    suspend fun <T> financialAction(block: suspend () -> Result<T>): Result<T> {
        running.incrementAndGet()
        try { return block() } finally { running.decrementAndGet() }
    }
}
