/*
 * Turns the retry step into a no-argument function object; it can be passed as a plain callback,
 * and it forwards its four constructor values to verifierPuisInstaller.
 */
package io.nordeza.app.ui.admin

import io.nordeza.app.data.AdminRepository
import io.nordeza.app.data.AppUpdateManager
import io.nordeza.app.data.AppUpdateState
import kotlinx.coroutines.CoroutineScope

internal class AdminUpdateRetryAction(
    private val onUpdateStateChange: (AppUpdateState) -> Unit,
    private val scope: CoroutineScope,
    private val updateManager: AppUpdateManager,
    private val repository: AdminRepository
) : () -> Unit {
    override fun invoke() {
        // Makes exactly the same call, with the same four values, as AdminUpdateInstallAction.
        verifierPuisInstaller(onUpdateStateChange, scope, updateManager, repository)
    }
}
