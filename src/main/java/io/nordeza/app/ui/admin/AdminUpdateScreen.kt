package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.nordeza.app.data.AdminOperationTracker
import io.nordeza.app.data.AdminRepository
import io.nordeza.app.data.AppUpdateManager
import io.nordeza.app.data.AppUpdateState
import io.nordeza.app.data.AppVersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun AdminUpdateScreen(
    modifier: Modifier,
    repository: AdminRepository,
    updateManager: AppUpdateManager,
    state: AppUpdateState,
    onStateChange: (AppUpdateState) -> Unit,
    onOpenMenu: () -> Unit,
    // The console's scope: the check and the download go on when the page is left.
    scope: CoroutineScope,
) {
    Column(modifier) {
        AdminHeader("Mettre à jour l'application", "Installer la nouvelle version sans quitter l'application")
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                Card(shape = RoundedCornerShape(16.dp)) {
                    with(AdminUpdateContent(state, onStateChange, scope, updateManager, repository)) { Content() }
                }
            }
            item { AdminUpdateBackButton(onOpenMenu)(this) }
        }
    }
}

@Composable
internal fun UpdateAvailable(info: AppVersionInfo, onInstall: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        AdminBanner("Nouvelle version ${info.versionName} disponible", AdminTone.INFO)
        if (info.releaseNotes.isNotBlank()) Text(info.releaseNotes, color = MaterialTheme.colorScheme.onSurfaceVariant)
        AdminInlineButton("Installer", onClick = onInstall)
    }
}

/** Asks the server for its version: Busy while a financial action runs, Current or Available, Failed on error. */
internal fun verifierPuisInstaller(
    onUpdateStateChange: (AppUpdateState) -> Unit,
    scope: CoroutineScope,
    manager: AppUpdateManager,
    repository: AdminRepository,
) {
    onUpdateStateChange(AppUpdateState.Checking)
    scope.launch {
        onUpdateStateChange(repository.appVersion().fold(
            onSuccess = { json ->
                val info = AppVersionInfo(
                    json.optString("versionName"), json.optLong("versionCode"), json.optString("sha256"),
                    json.optLong("sizeBytes"), json.optString("downloadPath"), json.optString("releaseNotes"),
                )
                when {
                    AdminOperationTracker.isBusy -> AppUpdateState.Busy
                    info.versionCode <= manager.currentVersionCode() -> AppUpdateState.Current(manager.currentVersionName())
                    else -> AppUpdateState.Available(info)
                }
            },
            onFailure = { AppUpdateState.Failed(it.message ?: "Vérification impossible") },
        ))
    }
}
