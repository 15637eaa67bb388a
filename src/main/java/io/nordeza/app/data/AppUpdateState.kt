/*
 * Models each stage of an app update as a closed set of states, so a `when` over it can cover
 * every case without an else branch.
 */
package io.nordeza.app.data

sealed interface AppUpdateState {
    data object Idle : AppUpdateState
    data object Checking : AppUpdateState
    data object Busy : AppUpdateState
    data class Current(val versionName: String) : AppUpdateState
    data class Available(val info: AppVersionInfo) : AppUpdateState
    /**
     * Keeps the same version info as Available so the download stage still knows which release it
     * fetches.
     */
    data class Downloading(val info: AppVersionInfo, val progress: Int) : AppUpdateState
    data class Verifying(val info: AppVersionInfo) : AppUpdateState
    data class PermissionRequired(val message: String) : AppUpdateState
    data class Failed(val message: String) : AppUpdateState
}
