/*
 * Passes an available update's info, with the state callback, to the manager's download.
 */
package io.nordeza.app.ui.admin

import io.nordeza.app.data.AppUpdateManager
import io.nordeza.app.data.AppUpdateState

internal suspend fun downloadAvailableUpdate(
    manager: AppUpdateManager,
    state: AppUpdateState,
    onUpdateStateChange: (AppUpdateState) -> Unit,
) {
    // The cast throws ClassCastException unless state is Available, so callers must check first.
    manager.download(
        (state as AppUpdateState.Available).info,
        onUpdateStateChange,
    )
}
