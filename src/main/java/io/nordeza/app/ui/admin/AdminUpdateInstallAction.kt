/*
 * Turns the install step into a no-argument function object that forwards its four constructor
 * values to verifierPuisInstaller.
 */
package io.nordeza.app.ui.admin

import io.nordeza.app.data.AdminRepository
import io.nordeza.app.data.AppUpdateManager
import io.nordeza.app.data.AppUpdateState
import kotlinx.coroutines.CoroutineScope

/**
 * Because it implements () -> Unit, an instance can be passed anywhere a plain callback is
 * expected.
 */
internal class AdminUpdateInstallAction(
    private val onUpdateStateChange: (AppUpdateState) -> Unit,
    private val scope: CoroutineScope,
    private val updateManager: AppUpdateManager,
    private val repository: AdminRepository
) : () -> Unit {
    override fun invoke() {
        verifierPuisInstaller(onUpdateStateChange, scope, updateManager, repository)
    }
}
