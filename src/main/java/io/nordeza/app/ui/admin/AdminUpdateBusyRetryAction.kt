package io.nordeza.app.ui.admin

import io.nordeza.app.data.AdminRepository
import io.nordeza.app.data.AppUpdateManager
import io.nordeza.app.data.AppUpdateState

import kotlinx.coroutines.CoroutineScope

/**
 * Holds these four values so they can be passed wherever a no-argument () -> Unit callback is
 * expected.
 */
internal class AdminUpdateBusyRetryAction(
    private val onUpdateStateChange: (AppUpdateState) -> Unit,
    private val scope: CoroutineScope,
    private val manager: AppUpdateManager,
    private val repository: AdminRepository,
) : () -> Unit {
    override fun invoke() = verifierPuisInstaller(onUpdateStateChange, scope, manager, repository)
}
