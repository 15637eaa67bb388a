/*
 * Renders the admin app-update panel: a header with the installed version name and code read from
 * the manager, then one view for each AppUpdateState case. The class keeps no state of its own. It
 * shows the state it is given and reports every change through onUpdateStateChange, so the caller
 * must pass the new state back in before the next view appears. Tap handlers either come from the
 * action classes, which receive the same callback, scope, manager and repository, or launch
 * coroutines in the given scope so the work outlives the click.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nordeza.app.data.AdminRepository
import io.nordeza.app.data.AppUpdateManager
import io.nordeza.app.data.AppUpdateState
import io.nordeza.app.ui.theme.gold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each instance draws one fixed state, so the caller builds a new instance for each state to show.
 */
internal class AdminUpdateContent(
    private val state: AppUpdateState,
    private val onUpdateStateChange: (AppUpdateState) -> Unit,
    private val scope: CoroutineScope,
    private val manager: AppUpdateManager,
    private val repository: AdminRepository
) {
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The null content description marks the icon as decorative, because the text
                // beside it already names the section.
                Icon(Icons.Default.SystemUpdate, null, tint = gold)
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives this column the row width left after the icon and the 10 dp
                // spacer, so long version text wraps instead of pushing past the edge.
                Column(Modifier.weight(1f)) {
                    Text("Version installée", fontWeight = FontWeight.Bold)
                    // Shows the name with the code in brackets, for example "2.3.1 (231)".
                    Text("${manager.currentVersionName()} (${manager.currentVersionCode()})", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
            }
            Spacer(Modifier.height(12.dp))
            when (state) {
                // AdminUpdateInstallAction is built on every recomposition to build the click handler. Only
                // the handler it returns runs on tap.
                AppUpdateState.Idle -> AdminInlineButton("Mettre à jour maintenant", onClick = AdminUpdateInstallAction(onUpdateStateChange, scope, manager, repository))
                // The empty handler and enabled = false mean repeated taps cannot start a second
                // check while one is running.
                AppUpdateState.Checking -> AdminInlineButton("Vérification…", loading = true, enabled = false, onClick = {})
                is AppUpdateState.Current -> {
                    AdminBanner("L'application est à jour · version ${state.versionName}", AdminTone.SUCCESS)
                    Spacer(Modifier.height(8.dp))
                    // The Current and Busy cases both use VerifierInstallerAction, while Failed
                    // uses AdminUpdateRetryAction.
                    AdminInlineButton("Vérifier à nouveau", primary = false, onClick = VerifierInstallerAction(onUpdateStateChange, scope, manager, repository))
                }
                is AppUpdateState.Available -> UpdateAvailable(state.info, { scope.launch { downloadAvailableUpdate(manager, state, onUpdateStateChange) } })
                is AppUpdateState.Downloading -> {
                    // progress is shown as a whole percentage here and scaled below for the bar.
                    Text("Téléchargement de la version ${state.info.versionName} · ${state.progress} %", fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                    // The lambda form lets the bar read progress when it draws, and dividing by
                    // 100 turns a percentage into a fraction: 42 becomes 0.42.
                    LinearProgressIndicator({ state.progress / 100f }, Modifier.fillMaxWidth())
                }
                is AppUpdateState.Verifying -> AdminBanner("Téléchargement terminé · contrôle de sécurité en cours…", AdminTone.INFO)
                AppUpdateState.Busy -> AdminBanner(
                    "Une opération financière est en cours. La mise à jour attend que cette opération soit terminée.",
                    AdminTone.WARNING,
                    actionLabel = "Réessayer",
                    onAction = VerifierInstallerAction(onUpdateStateChange, scope, manager, repository)
                )
                is AppUpdateState.PermissionRequired -> {
                    AdminBanner(state.message, AdminTone.WARNING)
                    Spacer(Modifier.height(8.dp))
                    // This only opens the system install-permission settings. The state stays
                    // PermissionRequired until the console resumes with the permission granted.
                    AdminInlineButton("Autoriser puis installer", onClick = { manager.openInstallPermissionSettings() })
                }
                is AppUpdateState.Failed -> AdminBanner(
                    state.message,
                    AdminTone.ERROR,
                    actionLabel = "Réessayer",
                    onAction = AdminUpdateRetryAction(onUpdateStateChange, scope, manager, repository)
                )
            }
        }
    }
}
