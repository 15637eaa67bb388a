package io.nordeza.app.ui.screens

import androidx.compose.runtime.MutableState
import io.nordeza.app.data.NordezaSse

/**
 * Other event names leave the tick unchanged.
 */
internal suspend fun collectDashboardLatestSms(sse: NordezaSse, tick: MutableState<Int>) {
    // Bump the tick on a new SMS event or on the stream's initial hello
    sse.connect({ event ->
        if (event == "sms" || event == "hello") tick.value++
    })
}
