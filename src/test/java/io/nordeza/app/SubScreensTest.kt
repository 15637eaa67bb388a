/*
 * UI tests that run under Robolectric. Each one logs in as the sub user, opens the native home and
 * drives one sub screen against the test `server`. The helpers below always wait for a node before
 * acting on it. Each test then checks both the texts on screen and the server rows read through
 * `server.row` or `server.list`. Steps inside a test depend on their order, because each action
 * changes rows or list positions that later steps target through `onFirst` or an index.
 */
package io.nordeza.app

import android.app.DownloadManager
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import io.nordeza.app.data.NordezaPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A dialog holding a text field never gets idle under Robolectric on screens wider than 320dp
// (robolectric/robolectric#8460): the PIN dialogs need the narrower screen.
@Config(qualifiers = "w320dp-h1400dp")
class SubScreensTest : AppTest() {
    /**
     * Waits for the text, then taps the first matching node in the semantics tree. When a label
     * appears more than once, the earliest one is the one tapped.
     */
    private fun click(text: String, substring: Boolean = false) { waitForText(text, substring); rule.onAllNodesWithText(text, substring).onFirst().performClick() }
    private fun icon(description: String, index: Int = 0) {
        // Waits until more than `index` nodes carry the description, so index 0 needs one node and
        // index 1 needs two. Without this wait, the indexing below could throw while the list is
        // still shorter.
        waitUntil { rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().size > index }
        rule.onAllNodesWithContentDescription(description)[index].performClick()
    }
    /**
     * Counts by substring, so any text merely containing `text` is counted too. A result of zero
     * is how the tests check that a row has left the screen.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text, true).fetchSemanticsNodes().size
    /**
     * Retries until the scroll succeeds. `runCatching` turns the failure raised while the target
     * row isn't composed yet into another try. `onNode` needs exactly one scrollable node on
     * screen.
     */
    private fun scrollTo(text: String) = waitUntil {
        runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText(text, true)) }.isSuccess
    }
    /**
     * Goes through the activity's `OnBackPressedDispatcher` on the UI thread, the same path the
     * system back button takes.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /** Logs in as the sub user and opens the native home from the web PWA. */
    private fun home() { logIn(SUB, SUB_PASSWORD); click("Accueil natif"); waitForText("Mes plateformes") }

    /** Opens the PIN dialog with the card button [action], types [pin] and taps the dialog's [action]. */
    private fun pin(action: String, pin: String) {
        waitForText(action)
        rule.onAllNodesWithText(action).onFirst().performClick()
        // The text input is only performed once the PIN field exists.
        waitForText("Votre PIN")
        rule.onNodeWithText("Votre PIN").performTextInput(pin)
        // The dialog's button repeats the card button's label, so both match. `hasClickAction`
        // drops plain text with that label, and `onLast` relies on the dialog button coming after
        // the card in the tree.
        rule.onAllNodes(hasText(action) and hasClickAction()).onLast().performClick()
    }

    /**
     * Toggles an access on and checks the server stored it. It then adds an SMS on the server side
     * only and expects the list to show it with no user action.
     */
    @Test
    fun homeShowsAccessesAndSmsTogglesAndReloadsOnSmsEvent() {
        home()
        waitForText("1XB · En ligne")
        scrollTo("Dépôt 2500 FCFA")
        rule.onNodeWithText("↩ Remboursé par agent.sub", true).assertExists()
        scrollTo("Mes plateformes")
        // The second toggle must start off. Clicking it has to set `isOnline` on `accesses` row 1,
        // so the toggles and the server list are expected to share the same order.
        rule.onAllNodes(isToggleable())[1].assertIsOff().performClick()
        waitForText("MBT · En ligne")
        assertTrue(server.list("accesses")[1].getBoolean("isOnline"))
        server.addSms("Wave", "Nouveau dépôt de 7000 FCFA reçu.", 7000)
        scrollTo("Nouveau dépôt de 7000")
    }

    /**
     * The first Confirmer icon is expected to be f5 (#15). The wait requires both the CONFIRMED
     * status on the server and the row leaving the list.
     */
    @Test
    fun filesTabsConfirmRejectAndDownload() {
        home()
        click("Mes fichiers")
        waitForText("#15")
        // #11 shows only under Historique (checked below), not in the opening tab.
        assertEquals(0, count("#11"))
        icon("Confirmer")
        waitUntil { server.row("files", "f5")!!.getString("status") == "CONFIRMED" && count("#15") == 0 }
        // Once #15 is gone, the first Rejeter icon belongs to f4 (#14).
        icon("Rejeter")
        waitUntil { server.row("files", "f4")!!.getString("status") == "REJECTED" && count("#14") == 0 }
        // The first row is now f3. Its download is handed to Android's DownloadManager, whose
        // Robolectric shadow keeps the enqueued requests for inspection.
        icon("Télécharger")
        val manager = shadowOf(rule.activity.getSystemService(DownloadManager::class.java))
        waitUntil { manager.requestCount > 0 }
        val request = shadowOf(manager.getRequest(0))
        assertEquals("${server.url}/api/native/sub/files/f3/download", request.uri.toString())
        // The request must carry the stored token as a Bearer header. `single` fails if the header
        // is missing or set twice.
        assertEquals("Bearer ${NordezaPrefs.getToken(rule.activity)}", request.requestHeaders.single { it.first == "Authorization" }.second)
        // #14 and #15 were moved to Historique by the actions above, while #13 must be absent from
        // it.
        click("Historique")
        waitForText("#14")
        listOf("#11", "#12", "#15").forEach { waitForText(it) }
        assertEquals(0, count("#13"))
    }

    @Test
    fun messagesHandleAndRefundNotificationsHaveNoActions() {
        home()
        click("Mes messages")
        waitForText("Vous avez reçu 3000 FCFA", substring = true)
        click("Traiter")
        // The first Traiter maps to s4 and the first Rembourser to s2. Each wait needs the server
        // status and the on-screen label count to agree.
        waitUntil { server.row("sms", "s4")!!.optString("handledStatus") == "HANDLED" && count("✅ Traité par agent.sub") == 2 }
        click("Rembourser")
        waitUntil { server.row("sms", "s2")!!.optString("handledStatus") == "REFUND" && count("↩ Remboursé par agent.sub") == 2 }
        // Another agent handled s1 first: the refusal is shown on the screen.
        server.row("sms", "s1")!!.put("handledStatus", "HANDLED").put("handledByUsername", "autre.agent")
        // s1 was marked handled directly on the server while the screen still shows it open. The
        // refusal message must include the stored status.
        click("Traiter")
        waitForText("SMS déjà traité (HANDLED)")
        click("Notifications")
        waitForText("Le lot B-301 est terminé : 5 opérations.")
        // Any text containing Traiter or Rembourser counts here, so the Notifications tab must
        // show neither label anywhere.
        assertEquals(0, count("Traiter") + count("Rembourser"))
    }

    @Test
    fun batchHistoryOpensDetail() {
        home()
        click("Paiements de masse")
        listOf("📦 Lot B-303…", "📦 Lot B-302…", "📦 Lot B-301…").forEach { waitForText(it) }
        click("📦 Lot B-302…")
        waitForText("Total à payer : 52 500 F")
        waitForText("0766000038 · MOOV")
        waitForText("Échec : numéro non enregistré", substring = true)
        // Every node whose text contains " · " is counted. Any other text on this screen using
        // that separator would change the expected 6.
        assertEquals(6, rule.onAllNodesWithText(" · ", true).fetchSemanticsNodes().size)
    }

    @Test
    fun awaitingSmsConfirmShowsFlash() {
        home()
        click("Dépôts en attente")
        waitForText("1XB · N°R-3001")
        waitForText("MBT · N°R-3002")
        // The first Confirmer is N°R-3001 (r1). The flash, the server flag and the row's removal
        // from the list all have to follow.
        click("Confirmer")
        waitForText("✅ N°R-3001 confirmé")
        assertTrue(server.row("awaitingSms", "r1")!!.getBoolean("confirmed"))
        assertEquals(0, count("1XB · N°R-3001"))
    }

    @Test
    fun paymentsActionWithRightPinRecordsOrderWrongPinShowsError() {
        home()
        click("Paiements à traiter")
        waitForText("1XB · N°P-4003")
        // In these tests 1111 is the refused PIN and 4321 the accepted one. A refused PIN must
        // leave pay3's `traceText` unchanged.
        pin("Confirmer seulement", "1111")
        waitForText("PIN incorrect")
        assertEquals("Paiement parti, confirmation attendue", server.row("paiements", "pay3")!!.getString("traceText"))
        // The accepted PIN records an order and moves pay4 to confirming.
        pin("Payer manuellement", "4321")
        waitForText("Ordre enregistré", substring = true)
        assertEquals("confirming", server.row("paiements", "pay4")!!.getString("status"))
    }

    @Test
    fun withdrawalRelanceWrongPinShowsRefusalThenRightPinSends() {
        home()
        click("Suivi des retraits")
        waitForText("BWN · N°RT-5003")
        pin("Relancer", "1111")
        waitForText("PIN incorrect")
        // After the refusal the row is still listed once and the dialog stays open, so the same
        // field is reused below.
        assertEquals(1, count("BWN · N°RT-5003"))
        // Replacement swaps out the refused PIN; `performTextInput` would append to it instead.
        rule.onNodeWithText("Votre PIN").performTextReplacement("4321")
        rule.onAllNodes(hasText("Relancer") and hasClickAction()).onLast().performClick()
        waitForText("Relance n°1 envoyée pour N°RT-5003")
        // `relances` is 1, so only the accepted attempt counted as a send.
        assertEquals(1, server.row("retraits", "ret3")!!.getInt("relances"))
    }

    @Test
    fun bottomBarMovesBetweenScreensAndBackReturnsHome() {
        home()
        click("Fichiers")
        waitForText("Mes fichiers")
        click("Messages")
        waitForText("Vous avez reçu 3000 FCFA", substring = true)
        click("Notifications")
        waitForText("Le lot B-301 est terminé : 5 opérations.")
        // Back from a bottom-bar tab returns to home, not to the tab visited before it.
        back()
        waitForText("Mes plateformes")
        click("Messages")
        waitForText("Vous avez reçu 3000 FCFA", substring = true)
        click("Accueil")
        waitForText("Mes plateformes")
        // Back from the native home leaves it, and the "Accueil natif" button used by `home()`
        // shows again.
        back()
        waitForText("Accueil natif")
    }
}
