package io.nordeza.app

import android.app.DownloadManager
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import io.nordeza.app.data.NordezaPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

// Tall enough that an expanded card's buttons are on screen: a tap off screen is lost.
@Config(qualifiers = "w360dp-h2400dp")
class AdminFeedsTest : AppTest() {
    private val searchLabel = "Rechercher téléphone, montant, code, numéro de compte…"
    private val openGroups = mutableSetOf<String>()

    private fun click(text: String) { waitForText(text); rule.onNodeWithText(text).performClick() }
    private fun gone(text: String) = waitUntil { rule.onAllNodesWithText(text, true).fetchSemanticsNodes().isEmpty() }
    private fun shown(description: String) = waitUntil { rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
    private fun search(q: String) { rule.onNodeWithText(searchLabel).performTextInput(q); rule.onNodeWithText(searchLabel).performImeAction() }
    private fun tab(label: String) = rule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

    /** Opens the drawer with the header's ☰, unfolds [group] (by its subtitle) once, and taps [entry]. */
    private fun drawer(entry: String, group: String? = null) {
        waitForText("Accueil")
        rule.onAllNodesWithContentDescription("Menu").onFirst().performClick()
        waitUntil { rule.onNodeWithText("NORDEZA Admin").fetchSemanticsNode().boundsInRoot.left >= 0f }
        if (group != null && openGroups.add(group)) click(group)
        waitForText(entry)
        rule.onAllNodesWithText(entry).onLast().performClick()
    }

    private fun token() = NordezaPrefs.getToken(rule.activity)!!
    private fun lastDownload(): DownloadManager.Request {
        val manager = shadowOf(rule.activity.getSystemService(DownloadManager::class.java))
        waitUntil { manager.requestCount > 0 }
        return manager.getRequest(manager.requestCount - 1L)
    }

    @Test
    fun messagesShowBothDirectionsFilterSearchAndValidate() {
        logIn()
        waitForText("Messages")
        tab("Messages")
        waitForText("Vous avez reçu 3000 FCFA du 0544332211.")
        waitForText("Retrait de 40000 FCFA vers 0122334491 payé.")
        click("Sortants")
        gone("Vous avez reçu 3000 FCFA")
        waitForText("Retrait de 40000 FCFA vers 0122334491 payé.")
        click("USSD")
        gone("Retrait de 40000 FCFA")
        waitForText("Envoi de 15000 FCFA vers 0102233445 effectué.")
        assertTrue(server.requests.any { "direction=outgoing&source=ussd" in it })
        click("Toutes les sources"); click("Tous les sens")
        search("05 44 33 22 11")
        gone("Envoi de 15000 FCFA")
        waitForText("Vous avez reçu 3000 FCFA du 0544332211.")
        click("Valider ce paiement")
        waitForText("Validé par admin.nordeza", substring = true)
        assertFalse(server.row("messages", "m6")!!.getBoolean("actionable"))
        tab("Recherche")
        search("TX31415928")
        waitForText("Paiement de 12000 FCFA reçu de 0709080706.")
        gone("Vous avez reçu 5000 FCFA")
    }

    @Test
    fun claimFoundPaymentMarkedReceivedWithItsProof() {
        logIn()
        drawer("Réclamations")
        waitForText("4 / 4 réclamation(s) affiché(s)")
        click("Client 0701020304 · 5000 F")
        click("Rechercher le paiement")
        waitForText("Paiement trouvé : Orange Money", substring = true)
        click("Marquer Reçu")
        waitForText("Confirmer ?")
        click("Confirmer")
        waitForText("Statut 189 (Reçu) transmis à Management pour CLM-502")
        assertEquals("CONFIRMED", server.row("claims", "c2")!!.getString("status"))
        shown("Preuve du client")
        assertTrue("GET /api/native/media/reclamation-2.png" in server.requests)
    }

    @Test
    fun claimWithoutPaymentOffersNoStatusAndWithdrawalCanBeMarkedNotReceived() {
        logIn()
        drawer("Réclamations")
        click("Client 0799999999 · 7000 F")
        click("Rechercher le paiement")
        waitForText("Aucun paiement de", substring = true)
        rule.onNodeWithText("Marquer Reçu").assertDoesNotExist()
        search("CLM-501")
        gone("Client 0799999999")
        click("Client 0102233445 · 15000 F")
        click("Rechercher le paiement")
        click("Marquer Envoyé")
        click("Annuler")
        click("Non reçu")
        click("Confirmer")
        waitForText("Statut 187 (Non reçu) transmis", substring = true)
        assertEquals("REJECTED", server.row("claims", "c1")!!.getString("status"))
    }

    @Test
    fun everyToolFeedListsItsRows() {
        logIn()
        listOf(
            Triple("Commissions", "Réglages, commissions et connexions", "Commission #101"),
            Triple("Bilan du robot", "Assistants et robot", "Cycle robot #104"),
            Triple("Retraits manuels", null, "Retrait manuel #107"),
            Triple("Historique USSD", null, "Session USSD #110"),
            Triple("Captures et preuves", null, "Capture #113"),
            Triple("Rejets", null, "Rejet #116"),
            Triple("Bilan des assistants", "Assistants et robot", "Assistant #119"),
        ).forEach { (entry, group, row) ->
            drawer(entry, group)
            waitForText(row)
            waitForText("3 / 3 ligne(s) affiché(s)")
        }
    }

    @Test
    fun toolFeedSearchLoadMoreExpandAndDownloadProof() {
        server.pageSize = 2
        logIn()
        drawer("Retraits manuels")
        waitForText("2 / 3 ligne(s) affiché(s)")
        click("Afficher la suite")
        waitForText("Retrait manuel #107")
        waitForText("3 / 3 ligne(s) affiché(s)")
        search("0755000808")
        waitForText("1 / 1 ligne(s) affiché(s)")
        click("Touchez pour voir les détails")
        waitForText("ACC3008")
        shown("Capture d'écran")
        click("Télécharger cette preuve")
        waitForText("Téléchargement lancé : voir le dossier Téléchargements")
        val request = shadowOf(lastDownload())
        assertEquals("${server.url}/api/native/media/manual-withdrawals-2.png", request.uri.toString())
        assertTrue(request.requestHeaders.any { it.first == "Authorization" && it.second == "Bearer ${token()}" })
    }

    @Test
    fun platformControlsSaveConfirmedChangesAndOpenConnect() {
        logIn()
        drawer("Auto-approbation", "Ce que le système traite tout seul")
        waitForText("Melbet")
        rule.onAllNodes(isToggleable())[1].performClick()
        waitForText("Confirmer ?")
        click("Confirmer")
        waitForText("Melbet : deposit_auto = true enregistré")
        assertTrue(server.row("platforms", "p2")!!.getBoolean("depositAutoApprove"))
        rule.onAllNodes(isToggleable())[1].assertIsOn()

        drawer("Plateformes", "Réglages, commissions et connexions")
        waitForText("Mode de retrait")
        rule.onAllNodesWithText("Arrêté")[0].performClick()
        click("Confirmer")
        waitForText("1xBet : withdrawal_mode = OFF enregistré")
        assertEquals("OFF", server.row("platforms", "p1")!!.getString("withdrawalMode"))
        rule.onAllNodesWithText("Arrêté")[0].assertIsSelected()

        drawer("Connexions")
        rule.onAllNodesWithText("Connecter")[0].also { waitForText("Connecter") }.performClick()
        waitUntil { webView(rule.activity.window.decorView) != null }
        assertEquals("${server.url}/admin/platforms/p4/connect", shadowOf(webView(rule.activity.window.decorView)).lastLoadedUrl)
    }

    private fun webView(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test
    fun statementDownloadCarriesPlatformDirectionAndPeriod() {
        logIn()
        drawer("Relevé PDF")
        rule.onNodeWithContentDescription("Choisir la plateforme").also { waitForText("Télécharger le relevé") }.performClick()
        click("MBT")
        click("Sortants")
        rule.onNodeWithText("Du (AAAA-MM-JJ)").performTextClearance()
        rule.onNodeWithText("Du (AAAA-MM-JJ)").performTextInput("2025-06-01")
        rule.onNodeWithText("Au (AAAA-MM-JJ)").performTextClearance()
        rule.onNodeWithText("Au (AAAA-MM-JJ)").performTextInput("2025-06-30")
        click("Télécharger le relevé")
        waitForText("Relevé en cours de téléchargement dans Téléchargements")
        val request = shadowOf(lastDownload())
        assertEquals("${server.url}/api/native/admin/statement?platformId=p2&sens=sortants&from=2025-06-01&to=2025-06-30", request.uri.toString())
        assertEquals("Bearer ${token()}", request.requestHeaders.single { it.first == "Authorization" }.second)
    }
}
