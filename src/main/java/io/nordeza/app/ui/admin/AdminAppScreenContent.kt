/*
 * Builds the admin app's main content: an optional action-result banner, an optional update
 * banner, and then a body that shows the screen chosen by the current tab and, for the MORE tab,
 * by the current sub-page. Navigation happens only by writing into the caller's MutableState
 * holders tab and morePage. The body reads their values during composition, so each write
 * recomposes this function and swaps the screen. The holders are shared across several places:
 * compact sets density on most screens, updateState feeds both the top banner and the UPDATE page,
 * and overview feeds the MENU and STATEMENT pages.
 */
package io.nordeza.app.ui.admin

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.nordeza.app.data.AdminRepository
import io.nordeza.app.data.AdminUiPreferences
import io.nordeza.app.data.AppUpdateManager
import io.nordeza.app.data.AppUpdateState
import kotlinx.coroutines.CoroutineScope

/**
 * Most parameters are state holders or callbacks owned by the caller. This function only reads or
 * writes their values and keeps no state of its own, so all navigation and preference changes go
 * back out through them.
 */
@Composable
internal fun AdminAppScreenContent(
    padding: PaddingValues,
    actionRunner: AdminActionRunner,
    showActionResults: MutableState<Boolean>,
    updateState: MutableState<AppUpdateState>,
    tab: MutableState<AdminTab>,
    morePage: MutableState<AdminMorePage>,
    openMenu: () -> Unit,
    access: AdminAccess?,
    onOpenWeb: (String) -> Unit,
    onLogout: () -> Unit,
    repository: AdminRepository,
    updateManager: AppUpdateManager,
    darkMode: Boolean,
    onDarkModeChange: (Boolean) -> Unit,
    context: Context,
    compact: MutableState<Boolean>,
    overview: MutableState<AdminOverview?>,
    scope: CoroutineScope,
) {
    // The outer padding comes from the caller, such as a scaffold. The banners take their natural
    // height, and the Box below takes whatever vertical space is left.
    Column(
        Modifier
            .fillMaxSize()
            .padding(padding)
    ) {
        // The banner appears only while the runner's message has visible text, so an empty or
        // whitespace-only message shows nothing. The action here only sets showActionResults to
        // true; nothing in this function sets it back to false.
        if (actionRunner.message.isNotBlank()) {
            AdminBanner(
                text = actionRunner.message,
                tone = AdminTone.INFO,
                actionLabel = "Résultats",
                onAction = { showActionResults.value = true }
            )
        }
        (updateState.value as? AppUpdateState.Available)?.let { available ->
            Box(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                // The safe cast lets only the Available variant through, and every other update
                // state hides this banner. The action writes both tab and morePage in one click
                // handler, so the next composition opens the MORE tab already on the UPDATE page,
                // with no pass through the MENU page.
                AdminBanner(
                    "Nouvelle version ${available.info.versionName} disponible",
                    AdminTone.INFO,
                    "Installer"
                ) { tab.value = AdminTab.MORE; morePage.value = AdminMorePage.UPDATE }
            }
        }
        // weight(1f) gives the body all the height left under the banners. Without it, the
        // fillMaxSize screens inside would claim the whole Column and push out the space the
        // banners need.
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // Reading tab.value here subscribes this composable to the tab. Every assignment made
            // by a child screen, the update banner, or the caller re-runs this when and picks the
            // new screen.
            when (tab.value) {
                // onOpenTab passes any tab through unchanged. onOpenClaims does not have a tab of
                // its own, so it routes through MORE and sets the CLAIMS sub-page in the same
                // handler.
                AdminTab.HOME -> AdminHomeScreen(
                    modifier = Modifier.fillMaxSize(),
                    compact = compact.value,
                    onOpenTab = { tab.value = it },
                    onOpenClaims = { 
                        tab.value = AdminTab.MORE
                        morePage.value = AdminMorePage.CLAIMS
                    },
                    onOpenMenu = openMenu
                )
                AdminTab.DEPOSITS -> AdminDepositsHubScreen(
                    modifier = Modifier.fillMaxSize(),
                    compact = compact.value
                )
                // When access is null, a default AdminAccess() is built on each recomposition, and
                // the MENU page does the same. Among the tab screens, only this one receives
                // actionRunner, the same runner whose message drives the banner above.
                AdminTab.WITHDRAWALS -> AdminWithdrawalsScreen(
                    modifier = Modifier.fillMaxSize(),
                    compact = compact.value,
                    access = access ?: AdminAccess(),
                    onOpenWeb = onOpenWeb,
                    actionRunner = actionRunner
                )
                // MESSAGES and SEARCH both query the "sms" api and differ only in title and
                // subtitle. Both pass a null onOpenMenu, while every MORE sub-page that takes
                // onOpenMenu gets openMenu.
                AdminTab.MESSAGES -> AdminFeedScreen(
                    modifier = Modifier.fillMaxSize(),
                    api = "sms",
                    title = "Messages",
                    subtitle = "SMS entrants et paiements sortants",
                    compact = compact.value,
                    onOpenMenu = null
                )
                AdminTab.SEARCH -> AdminFeedScreen(
                    modifier = Modifier.fillMaxSize(),
                    api = "sms",
                    title = "Recherche",
                    subtitle = "Numéro local, référence ou texte",
                    compact = compact.value,
                    onOpenMenu = null
                )
                // morePage is not reset when the tab changes. Leaving MORE and coming back reopens
                // the last sub-page; for example, after the update banner sets UPDATE, the MORE
                // tab keeps showing UPDATE until something writes another page.
                AdminTab.MORE -> when (morePage.value) {
                    // overview may still be null before it is first loaded. In that
                    // case the menu shows "Organisation", an empty username and a null balance.
                    // onOpenAdvanced leads to the UPDATE page.
                    AdminMorePage.MENU -> AdminMoreMenu(
                        modifier = Modifier.fillMaxSize(),
                        access = access ?: AdminAccess(),
                        organizationName = overview.value?.organizationName ?: "Organisation",
                        username = overview.value?.username ?: "",
                        balance = overview.value?.balance,
                        balanceLabel = overview.value?.balanceLabel.orEmpty(),
                        onOpenAdvanced = { morePage.value = AdminMorePage.UPDATE },
                        onOpenSettings = { morePage.value = AdminMorePage.SETTINGS },
                        onLogout = onLogout
                    )
                    // Claims use the same feed screen as the messages tabs, under the "claims"
                    // api. Unlike those tabs, this one gets openMenu.
                    AdminMorePage.CLAIMS -> AdminFeedScreen(
                        modifier = Modifier.fillMaxSize(),
                        api = "claims",
                        title = "Réclamations",
                        subtitle = "Dépôts et retraits · suivi natif",
                        compact = compact.value,
                        onOpenMenu = openMenu
                    )
                    // AUTO_APPROVE, PLATFORMS and CONNEXIONS share one screen. They differ only by
                    // the kind string, "auto", "platforms" or "connect", and all three can hand
                    // off to the web through onOpenWeb.
                    AdminMorePage.AUTO_APPROVE -> AdminPlatformControlsScreen(
                        modifier = Modifier.fillMaxSize(),
                        compact = compact.value,
                        kind = "auto",
                        onOpenMenu = openMenu,
                        onOpenWeb = onOpenWeb
                    )
                    AdminMorePage.PLATFORMS -> AdminPlatformControlsScreen(
                        modifier = Modifier.fillMaxSize(),
                        compact = compact.value,
                        kind = "platforms",
                        onOpenMenu = openMenu,
                        onOpenWeb = onOpenWeb
                    )
                    AdminMorePage.CONNEXIONS -> AdminPlatformControlsScreen(
                        modifier = Modifier.fillMaxSize(),
                        compact = compact.value,
                        kind = "connect",
                        onOpenMenu = openMenu,
                        onOpenWeb = onOpenWeb
                    )
                    // The tool-feed pages differ only in api key, title, subtitle and the note
                    // text shown with the feed. Adding one means a new AdminMorePage entry and a
                    // new branch like this; because this when is used as a statement, the compiler
                    // does not force a branch for every entry.
                    AdminMorePage.COMMISSIONS -> AdminToolFeedScreen(
                        modifier = Modifier.fillMaxSize(),
                        api = "commissions",
                        title = "Commissions",
                        subtitle = "Taux appliqué et commission du mois",
                        compact = compact.value,
                        note = "Le montant affiché vient des relevés Management du mois, pas d’une estimation.",
                        onOpenMenu = openMenu
                    )
                    AdminMorePage.ROBOT -> AdminToolFeedScreen(
                        modifier = Modifier.fillMaxSize(),
                        api = "robot",
                        title = "Bilan du robot",
                        subtitle = "Ce que le robot a validé ce mois",
                        compact = compact.value,
                        note = "Chaque ligne sépare ce que le robot a fait de ce qu’un assistant a validé à la main.",
                        onOpenMenu = openMenu
                    )
                    // The update screen gets the current state as a plain value and reports
                    // changes through onStateChange into updateState. The top banner reads the
                    // same holder, so a change away from Available removes the banner on the next
                    // composition.
                    AdminMorePage.UPDATE -> AdminUpdateScreen(
                        modifier = Modifier.fillMaxSize(),
                        repository = repository,
                        updateManager = updateManager,
                        state = updateState.value,
                        onStateChange = { updateState.value = it },
                        onOpenMenu = openMenu,
                        scope = scope
                    )
                    AdminMorePage.MANUAL_WITHDRAWALS -> AdminToolFeedScreen(
                        modifier = Modifier.fillMaxSize(),
                        api = "manual-withdrawals",
                        title = "Retraits manuels",
                        subtitle = "Demandes traitées hors robot",
                        compact = compact.value,
                        note = "Vérifiez le numéro, le réseau, la preuve et l’assistant avant toute nouvelle action.",
                        onOpenMenu = openMenu
                    )
                    AdminMorePage.USSD_HISTORY -> AdminToolFeedScreen(
                        modifier = Modifier.fillMaxSize(),
                        api = "ussd",
                        title = "Historique USSD",
                        subtitle = "Parcours envoyés aux téléphones",
                        compact = compact.value,
                        note = "Chaque ligne montre le téléphone, l’étape atteinte et le résultat réel du paiement.",
                        onOpenMenu = openMenu
                    )
                    AdminMorePage.CAPTURES -> AdminToolFeedScreen(
                        modifier = Modifier.fillMaxSize(),
                        api = "captures",
                        title = "Captures et preuves",
                        subtitle = "Justificatifs de paiement disponibles",
                        compact = compact.value,
                        note = "Les captures affichées proviennent du téléphone de paiement ; elles ne sont pas fabriquées par KORVANT.",
                        onOpenMenu = openMenu
                    )
                    // The OnePay deposits page takes only density and the menu callback. Unlike
                    // the DEPOSITS tab, it gets no api or title from here.
                    AdminMorePage.ONEPAY_DEPOSITS -> AdminOnePayDepositsScreen(
                        modifier = Modifier.fillMaxSize(),
                        compact = compact.value,
                        onOpenMenu = openMenu
                    )
                    AdminMorePage.REJECTIONS -> AdminToolFeedScreen(
                        modifier = Modifier.fillMaxSize(),
                        api = "rejections",
                        title = "Rejets",
                        subtitle = "Annulations envoyées à Management",
                        compact = compact.value,
                        note = "Contrôlez le motif et le résultat du rejet. Un paiement certain ne peut pas être rejeté.",
                        onOpenMenu = openMenu
                    )
                    AdminMorePage.ASSISTANTS -> AdminToolFeedScreen(
                        modifier = Modifier.fillMaxSize(),
                        api = "assistants",
                        title = "Bilan des assistants",
                        subtitle = "Activité et solde du mois",
                        compact = compact.value,
                        note = "Le solde affiche la commission restant à payer depuis le dernier règlement enregistré.",
                        onOpenMenu = openMenu
                    )
                    // While overview is still null, the statement gets an empty platform list
                    // instead of null. Its contents appear once overview is filled in and this
                    // function recomposes.
                    AdminMorePage.STATEMENT -> AdminStatementScreen(
                        modifier = Modifier.fillMaxSize(),
                        platforms = overview.value?.platforms.orEmpty(),
                        onOpenMenu = openMenu
                    )
                    // Dark mode is only passed through as a value and a callback for the caller to
                    // handle. Compact is handled here: the in-memory holder is updated for the
                    // running UI, and the choice is written to AdminUiPreferences so that later
                    // launches can use it.
                    AdminMorePage.SETTINGS -> AdminSettingsScreen(
                        modifier = Modifier.fillMaxSize(),
                        darkMode = darkMode,
                        compact = compact.value,
                        onDarkModeChange = onDarkModeChange,
                        onCompactChange = {
                            // Persist the compact choice so it survives restarts
                            compact.value = it
                            AdminUiPreferences.setCompact(context, it)
                        },
                        onOpenMenu = openMenu
                    )
                }
            }
        }
    }
}
