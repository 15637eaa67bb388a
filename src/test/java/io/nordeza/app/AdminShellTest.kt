/*
 * Drives the admin console end to end with Compose UI tests on Robolectric: the home overview and
 * its refresh, the offline copy, drawer navigation, access flags, the Plus menu, display settings
 * kept across recreation, and the in-app update from version check to installer session. Every
 * test gets there through home(), directly or via checkUpdate(), which logs in and waits for the
 * greeting. The helpers shown() and tap() ignore nodes whose left edge is negative, because the
 * closed drawer keeps its entries composed off screen to the left. tap() also skips nodes without
 * a click action. Server rows are edited in place to change what the next load returns.
 */
package io.nordeza.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import io.nordeza.app.data.AdminOperationTracker
import io.nordeza.app.data.NordezaPrefs
import io.nordeza.app.ui.admin.formatXof
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller

class AdminShellTest : AppTest() {
    /**
     * A getter, not a stored value, so after the scenario is recreated it returns the new activity
     * rather than the destroyed one.
     */
    private val context get() = rule.activity
    /**
     * Counts overview requests in the server's request log; matching on the prefix also counts
     * requests that carry a query string. The count proves that a pull issued a fresh load.
     */
    private fun overviewCalls() = server.requests.count { it.startsWith("GET /api/native/admin/overview") }

    /** A node showing [text] on screen (the closed drawer's entries lie left of it). */
    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().any { it.boundsInRoot.left >= 0f }

    /** Taps the first (or, in the open drawer, [last]) clickable node on screen showing [text]. */
    private fun tap(text: String, last: Boolean = false, substring: Boolean = false) {
        // Waits first, so a tap right after a navigation does not fail on a node that is not
        // composed yet.
        waitUntil { shown(text, substring) }
        val nodes = rule.onAllNodesWithText(text, substring).fetchSemanticsNodes()
        // Keeps the indices of matches that are both on screen and clickable, so the click goes to
        // the node that owns the action rather than a plain label.
        val on = nodes.indices.filter { nodes[it].boundsInRoot.left >= 0f && SemanticsActions.OnClick in nodes[it].config }
        // The index is taken in the unfiltered list, which the same matcher returns in the same
        // order; if no match passed both filters, first() or last() throws and the test fails
        // here.
        rule.onAllNodesWithText(text, substring)[if (last) on.last() else on.first()].performClick()
    }

    /**
     * The greeting is matched as a substring because the line also carries the organisation name
     * before it.
     */
    private fun home() { logIn(); waitForText("Bonjour admin.nordeza", substring = true) }

    /**
     * The drawer header counts as shown only once its left edge is on screen, so this returns
     * after the drawer has slid in, not while it is still closed.
     */
    private fun openMenu() { rule.onNodeWithContentDescription("Menu").performClick(); waitUntil { shown("NORDEZA Admin") } }

    @Test
    fun homeShowsOverviewOpensTabsAndRefreshes() {
        home()
        // Expected count for the home tile, taken from the server's rows: local rows whose status
        // is neither CONFIRMED nor REJECTED. For example, rows PENDING, CONFIRMED and a remote
        // PENDING give 1, so the tile must read "1 retraits à traiter".
        val withdrawals = server.list("withdrawals").count { !it.optBoolean("remote") && it.getString("status") !in setOf("CONFIRMED", "REJECTED") }
        waitForText("NORDEZA Démo · Bonjour admin.nordeza")
        waitForText("1 session(s) Management à reconnecter")
        waitForText("3/4 plateformes saines")
        waitForText("payment · MBT")
        // The tile is clickable and opens the withdrawals tab, whose header is checked next.
        tap("$withdrawals retraits à traiter")
        waitForText("Paiements Management et 1WIN")
        tap("Accueil")
        // Matched as a substring, since the deposits tile starts with a count that the test does
        // not compute.
        tap("à valider", substring = true)
        waitForText("Paiements rapprochés et prêts à confirmer")
        tap("Accueil")
        waitForText("Outils et réglages")
        // The stand-in's platforms change; a pull reloads the overview and the screen follows.
        server.row("platforms", "p4")!!.put("connected", true)
        server.row("platforms", "p3")!!.put("healthy", true)
        // Lets the overview loads already set off by the navigation above reach the server, so the
        // count taken next cannot be raised by one of them instead of the pull.
        waitUntil { overviewCalls() >= 3 }
        val before = overviewCalls()
        // A downward swipe on the scrollable home list is the pull-to-refresh gesture.
        rule.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
        waitForText("4/4 plateformes saines")
        // The new figures must come from a new request, not from the copy already on the device.
        assertTrue(overviewCalls() > before)
        // With p4 connected again, the reconnect warning line disappears entirely.
        assertFalse(shown("session(s) Management à reconnecter", substring = true))
    }

    @Test
    fun offlineHomeShowsSavedOverviewAndUnreachableServer() {
        home()
        waitForText("3/4 plateformes saines")
        // Stopping the server makes the next refresh fail, while the overview loaded above stays
        // available.
        server.stop()
        tap("Actualiser")
        waitForText("Serveur injoignable", substring = true)
        waitForText("Copie locale · serveur injoignable", substring = true)
        // The saved overview stays on screen under the error banner.
        assertTrue(shown("NORDEZA Démo · Bonjour admin.nordeza") && shown("3/4 plateformes saines"))
        // A stored address that the URL builder rejects also reads as an unreachable server.
        NordezaPrefs.setServer(rule.activity, "")
        tap("Actualiser")
        // The reason from the failed request follows the dot, so the empty address is reported
        // through the same banner as a stopped server.
        waitForText("Serveur injoignable · Expected URL scheme", substring = true)
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp") // every drawer group unfolded fits on screen
    fun drawerEntriesOpenTheirTabOrPage() {
        home()
        // group to unfold (when the entry is not shown yet), entry, text of the page it opens
        for ((group, entry, page) in listOf(
            Triple(null, "Recherche · paiements et références", "Numéro local, référence ou texte"),
            Triple(null, "Accueil", "Outils et réglages"),
            Triple(null, "Réclamations", "Dépôts et retraits · suivi natif"),
            Triple("SMS et messages", "Messages · rechercher", "SMS entrants et paiements sortants"),
            Triple(null, "Dépôts · suivi Management", "Paiements rapprochés et prêts à confirmer"),
            Triple(null, "Retraits · téléphones et preuves", "Paiements Management et 1WIN"),
            Triple(null, "Retraits manuels", "Demandes traitées hors robot"),
            Triple(null, "Historique USSD", "Parcours envoyés aux téléphones"),
            Triple(null, "Captures et preuves", "Justificatifs de paiement disponibles"),
            Triple("Plateformes", "Commissions", "Taux appliqué et commission du mois"),
            Triple(null, "Plateformes", "Dépôts, retraits et ConnectPay"),
            Triple(null, "Connexions", "Sessions des plateformes"),
            Triple("Robots", "Auto-approbation", "Dépôts validés sans assistant"),
            Triple("Bilans", "Bilan des assistants", "Activité et solde du mois"),
            Triple(null, "Bilan du robot", "Ce que le robot a validé ce mois"),
            Triple(null, "Rejets", "Annulations envoyées à Management"),
            Triple(null, "Dépôts 1WIN · OnePay", "OnePay · statut, recherche et relance"),
            Triple(null, "Relevé PDF", "Paiements par plateforme et par période"),
            Triple(null, "Chercher une mise à jour", "Version installée"),
            Triple(null, "Compte et déconnexion", "Se déconnecter"),
        )) {
            // Reopened for every row, as the page opened by the previous entry is what is on
            // screen.
            openMenu()
            // Rows with a null group sit in the group unfolded by an earlier row, so the order of
            // the list matters. A group is tapped only when its entry is hidden, because tapping
            // an unfolded group would fold it again.
            if (group != null && !shown(entry)) tap(group, last = true)
            tap(entry, last = true)
            waitForText(page)
        }
    }

    @Test
    fun drawerAndTabsFollowAccessFlags() {
        // A 1WIN-only admin: no Management, no withdrawals.
        server.row("users", "u1")!!.getJSONObject("access").put("allowManagement", false).put("canUseWithdrawals", false)
        home()
        openMenu()
        waitUntil { shown("Dépôts 1WIN · OnePay") }
        // Unfolds the messages group so that any entries it would hold are composed and can be
        // checked below.
        tap("SMS et messages", last = true)
        waitUntil { shown("Messages · rechercher") }
        for (hidden in listOf("Dépôts · suivi Management", "Réclamations", "Rejets", "Auto-retraits", "Retraits manuels", "Dépôts", "Retraits"))
            // Checks every node, on or off screen, with exact matching: "Dépôts" must be absent
            // while "Dépôts 1WIN · OnePay" is present.
            assertFalse(hidden, rule.onAllNodesWithText(hidden).fetchSemanticsNodes().isNotEmpty())
        // The home screen follows the flags too: the payment messages label is there and no
        // withdrawals tile text is.
        assertTrue(shown("Messages de paiement") && !shown("retraits à traiter", substring = true))
    }

    @Test
    fun moreMenuShowsProfileOpensSettingsAndUpdate() {
        // Set on the seed before login, so the profile card reads the custom balance label.
        server.seed.put("balanceLabel", "Solde prépayé")
        home()
        tap("Plus")
        // The expected amount is formatted with the app's own formatXof, from the seeded balance
        // narrowed to Int.
        waitForText("Solde prépayé : " + formatXof(server.seed.getLong("balance").toInt()))
        assertTrue(shown("NORDEZA Démo") && shown("admin.nordeza"))
        tap("Affichage")
        waitForText("Mode sombre")
        // Back from the display page returns to the menu, recognised by its header.
        tap("Retour")
        waitUntil { shown("NORDEZA Admin") }
        tap("Compte et déconnexion", last = true)
        tap("Mettre à jour l'application")
        waitForText("Mettre à jour maintenant")
        // The same check for the update page's own way back.
        tap("Retour au menu")
        waitUntil { shown("NORDEZA Admin") }
        tap("Réclamations", last = true)
        waitForText("Dépôts et retraits · suivi natif")
        // "Plus" after a drawer page shows the menu again.
        tap("Plus")
        waitForText("Se déconnecter")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkModeSwitchesThemeAndCompactIsKeptAfterRestart() {
        // Draws the whole window into a bitmap and keeps the low byte of one pixel near the left
        // edge, the blue channel from 0 to 255. The native graphics mode is what makes the draw
        // produce real pixels.
        fun background() = context.window.decorView.let { v ->
            Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }.getPixel(3, 600) and 0xFF
        }
        home()
        tap("Plus")
        tap("Affichage")
        waitForText("Mode sombre")
        val light = background()
        // The first two toggles of the display page are both switched on; the test expects both to
        // still be on after the activity is recreated.
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onAllNodes(isToggleable())[1].performClick()
        // The dark theme must darken that pixel by more than 100, so a light reading of 250 has to
        // fall below 150.
        waitUntil { background() < light - 100 }
        // Rebuilds the activity as a configuration change would; the switches must come back on
        // afterwards.
        rule.activityRule.scenario.recreate()
        waitForText("NORDEZA FILE ADMIN")
        tap("Plus")
        tap("Affichage")
        rule.onAllNodes(isToggleable())[0].assertIsOn()
        rule.onAllNodes(isToggleable())[1].assertIsOn()
    }

    /**
     * Shared start of the update tests: log in, open the update page from Plus and start the
     * version check.
     */
    private fun checkUpdate() {
        home()
        tap("Plus")
        tap("Mettre à jour l'application")
        tap("Mettre à jour maintenant")
    }

    @Test
    fun updateFindsNewerVersionDownloadsVerifiesAndInstalls() {
        // Install permission is already granted, so the install goes straight to a package
        // installer session.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        checkUpdate()
        waitForText("Nouvelle version 2.0.0 disponible")
        tap("Installer", last = true)
        // A session appearing shows the download finished and was handed to the installer.
        waitUntil { context.packageManager.packageInstaller.allSessions.isNotEmpty() }
        // The downloaded file kept in the cache directory must equal the bytes the server serves.
        assertTrue(File(context.cacheDir, "nordeza-update.apk").readBytes().contentEquals(server.updateFile))
        waitForText("Téléchargement terminé · contrôle de sécurité en cours…")
    }

    @Test
    fun updateWithWrongSha256FailsThenRetryAsksInstallPermission() {
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false) // a static of Robolectric's, kept between tests
        checkUpdate()
        waitForText("Nouvelle version 2.0.0 disponible")
        // Changes the first byte after the new version was announced, so the file downloaded next
        // no longer matches the SHA-256 given with it.
        server.updateFile = server.updateFile.copyOf().also { it[0] = 'X'.code.toByte() }
        tap("Installer", last = true)
        waitForText("Fichier de mise à jour invalide", substring = true)
        // The rejected download is deleted from the cache.
        assertFalse(File(context.cacheDir, "nordeza-update.apk").exists())
        tap("Réessayer")
        tap("Installer", last = true)
        tap("Autoriser puis installer")
        // Without install permission, the app sends the user to Android's unknown-sources settings
        // and opens no installer session.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(context.application).nextStartedActivity?.action)
        assertEquals(0, context.packageManager.packageInstaller.allSessions.size)
        // Granted in Android's settings, back in the console: the update goes on.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        // Stepping down to STARTED and back to RESUMED replays onResume, as when the user returns
        // from the settings screen.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        tap("Installer", last = true)
        waitUntil { context.packageManager.packageInstaller.allSessions.isNotEmpty() }
    }

    @Test
    fun updateDownloadGoesOnWhenThePageIsLeft() {
        // Without permission the flow stops at the permission prompt, which the page must still
        // show after it is left and opened again.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        checkUpdate()
        waitForText("Nouvelle version 2.0.0 disponible")
        tap("Installer", last = true)
        tap("Accueil")
        tap("Plus")
        tap("Mettre à jour l'application")
        waitForText("Autoriser puis installer")
    }

    @Test
    @Config(shadows = [InstallerAnsweringLater::class])
    fun updateInstallerFailureIsShownWithRetry() {
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        checkUpdate()
        tap("Installer", last = true)
        waitUntil { context.packageManager.packageInstaller.allSessions.isNotEmpty() }
        // The installer's answer to the session's status receiver: a failure.
        context.sendBroadcast(Intent("${context.packageName}.UPDATE_STATUS").setPackage(context.packageName)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT).putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_UPDATE_INCOMPATIBLE"))
        // The failure code and message from the broadcast above must reach the page, with a retry
        // that runs the version check again.
        waitForText("Installation impossible : INSTALL_FAILED_UPDATE_INCOMPATIBLE")
        tap("Réessayer")
        waitForText("Nouvelle version 2.0.0 disponible")
    }

    @Test
    fun updateCheckWaitsWhileAFinancialActionRuns() {
        val done = CompletableDeferred<Unit>()
        // Dispatchers.Unconfined runs the launch on this thread until its first suspension at
        // await(), so the tracker already counts the action as running when the check starts.
        CoroutineScope(Dispatchers.Unconfined).launch { AdminOperationTracker.financialAction { done.await(); Result.success(Unit) } }
        // The finally completes the action even if the wait below times out, so the tracker is not
        // left busy.
        try {
            checkUpdate()
            waitForText("Une opération financière est en cours", substring = true)
        } finally { done.complete(Unit) }
        // With the action finished, a retry runs the check to the end.
        tap("Réessayer")
        waitForText("Nouvelle version 2.0.0 disponible")
    }
}

/** A package installer that answers later, as Android's does (Robolectric's answers a success at once). */
@Implements(PackageInstaller.Session::class)
class InstallerAnsweringLater : ShadowPackageInstaller.ShadowSession() {
    /**
     * Commit does nothing, so no status reaches the app until a test sends one itself.
     */
    @Implementation
    override fun commit(statusReceiver: IntentSender) {}
}
