package io.nordeza.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h2400dp")
class AdminDepositsTest : AppTest() {
    /** Nodes on screen showing [text] (the closed drawer's entries lie left of it). */
    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().count { it.boundsInRoot.left >= 0f }

    /** Taps the first clickable node on screen showing [text]. */
    private fun tap(text: String, substring: Boolean = false) {
        waitUntil { shown(text, substring) > 0 }
        val nodes = rule.onAllNodesWithText(text, substring).fetchSemanticsNodes()
        val i = nodes.indices.first { nodes[it].boundsInRoot.left >= 0f && SemanticsActions.OnClick in nodes[it].config }
        rule.onAllNodesWithText(text, substring)[i].performClick()
    }

    private fun calls(part: String) = server.requests.count { part in it }
    private fun deposit(id: String) = server.row("deposits", id)!!

    /** Logs in as the admin and opens the Dépôts tab (Reddy workspace, "Prêts à valider"). */
    private fun openDeposits(management: Boolean = false) {
        logIn()
        waitForText("Bonjour admin.nordeza", substring = true)
        tap("Dépôts")
        waitForText("Demande R-1007")
        if (management) { tap("Sur Management"); waitForText("Demande M-1017") }
    }

    private fun confirmDialog(label: String) = rule.onNode(hasText(label) and hasAnyAncestor(isDialog())).performClick()

    @Test
    fun reddyListsDepositsWithSummaryAndManagementListsItsSource() {
        openDeposits()
        // First page of 10 Reddy deposits: 5 ready (shown), 4 waiting, 1 approved.
        waitForText("Paiements à valider")
        waitForText("5 demandes affichées")
        assertEquals(0, shown("Demande M-", substring = true))
        tap("Voir les informations")
        waitForText("Capture du paiement")
        tap("Sur Management")
        waitForText("Demandes sur Management")
        waitForText("6 demandes affichées")
        waitForText("Demande M-1017")
        assertEquals(0, shown("Demande R-", substring = true))
        assertTrue(calls("deposits?source=management&") > 0)
    }

    @Test
    fun searchAndPlatformFilterOnServerStatusChipsOnClient() {
        openDeposits()
        rule.onNodeWithText("Référence ou client").performTextInput("0711223385")
        tap("Appliquer")
        waitForText("1 demande affichée")
        waitForText("Demande R-1005")
        assertEquals(1, calls("source=reddy&q=0711223385&"))
        rule.onNodeWithText("Référence ou client").performTextClearance()
        tap("Appliquer")
        waitForText("5 demandes affichées")
        tap("MBT")
        waitForText("2 demandes affichées")
        assertEquals(1, calls("&platform=MBT&"))
        val loads = calls("/admin/deposits?")
        tap("En attente")
        waitForText("Aucune demande ici")
        waitForText("0 demande affichée")
        tap("Approuvés")
        // R-1010 is older than the unfiltered first page: it comes with the platform filter.
        waitForText("Demande R-1010")
        waitForText("2 demandes affichées")
        assertEquals(loads, calls("/admin/deposits?"))
    }

    // A text field in a dialog never gets idle on Robolectric wider than 320dp (robolectric#8460).
    @Config(qualifiers = "w320dp-h2400dp")
    @Test
    fun approveWithEditedAmountRecordsItAndMovesCardToApproved() {
        openDeposits()
        tap("En attente")
        waitForText("Demande R-1008")
        tap("Confirmer")
        // R-1008 has nothing received: the amount starts at the requested 12000.
        waitForText("Demande R-1008 · 0711223436 · demandé 12 000 F CFA")
        rule.onNode(hasText("12000") and hasAnyAncestor(isDialog())).performTextReplacement("11500")
        confirmDialog("Confirmer")
        waitForText("Dépôt N°R-1008 approuvé : 11 500 F")
        assertEquals("APPROVED", deposit("d8").getString("status"))
        assertEquals(11500, deposit("d8").getInt("receivedAmount"))
        waitUntil { shown("Demande R-1008") == 0 }
        tap("Approuvés")
        waitForText("Demande R-1008")
        waitForText("Demandé : 12 000 F CFA · Reçu : 11 500 F CFA")
    }

    @Test
    fun rejectIsOfferedOnlyOnManagementAndRunsAfterConfirmation() {
        openDeposits()
        assertEquals(0, shown("Rejeter"))
        tap("Sur Management")
        waitForText("Demande M-1017")
        tap("Rejeter")
        waitForText("Rejeter la demande ?")
        assertEquals("MATCHED", deposit("d17").getString("status"))
        confirmDialog("Oui, rejeter")
        waitForText("Demande N°M-1017 rejetée")
        assertEquals("REJECTED", deposit("d17").getString("status"))
        waitForText("REJECTED")
    }

    @Test
    fun syncPullsPendingRequestsAndWarnsOfUnreadPlatforms() {
        openDeposits(management = true)
        tap("Rapatrier les demandes maintenant")
        waitForText("2 nouvelle(s) demande(s), 3 actualisée(s)")
        waitForText("8 demandes affichées")
        waitForText("Demande M-1020")
        server.row("platforms", "p2")!!.put("connected", false)
        tap("Rapatrier les demandes maintenant")
        waitForText("0 nouvelle(s), 5 actualisée(s), 1 plateforme(s) non lue(s). La liste connue reste affichée.")
    }

    @Test
    fun loadOlderAppendsNextPageWithoutDuplicates() {
        openDeposits()
        tap("Approuvés")
        waitForText("1 demande affichée")
        // A new request shifts the pages: the next page starts with R-1001 again.
        server.seed.getJSONArray("deposits").put(JSONObject(deposit("d1").toString()).put("id", "d99").put("requestNumber", "R-1099").put("createdAt", "2025-06-30T00:00:00Z"))
        tap("Charger les demandes plus anciennes")
        waitForText("Demande R-1010")
        waitForText("2 demandes affichées")
        assertEquals(1, calls("source=reddy&q=&platform=&cursor=10&"))
        assertEquals(0, shown("Charger les demandes plus anciennes"))
        // 6 ready of the 12 distinct requests: R-1001 is counted once.
        tap("Prêts à valider")
        waitForText("6 demandes affichées")
    }

    private fun openOnePay() {
        logIn()
        waitForText("Bonjour admin.nordeza", substring = true)
        rule.onAllNodesWithContentDescription("Menu")[0].performClick()
        tap("Dépôts 1WIN · OnePay")
        waitForText("8 au total · Toutes")
    }

    @Test
    fun onePayFiltersSearchesExpandsRetriesAndLoadsMore() {
        server.pageSize = 2
        openOnePay()
        waitForText("Toutes (8)")
        waitForText("Approuvées (3)")
        waitForText("En attente (3)")
        tap("Approuvées (3)")
        waitForText("3 au total · Approuvées")
        tap("Afficher plus de dépôts")
        waitForText("1W-880037")
        assertEquals(1, calls("kind=onepay-deposits&q=&cursor=2&status=APPROVED&"))
        assertEquals(0, shown("Afficher plus de dépôts"))
        tap("Toutes (8)")
        waitForText("8 au total · Toutes")
        val search = rule.onNodeWithText("Recherche profil / téléphone / ID")
        search.performTextInput("0540506077")
        search.performImeAction()
        waitForText("1 au total · Toutes")
        waitForText("1W-880259")
        search.performTextClearance()
        search.performImeAction()
        waitForText("8 au total · Toutes")
        tap("MBT")
        waitForText("3 au total · Toutes · MBT")
        waitForText("Disparues (1)")
        tap("En attente (1)")
        waitForText("1 au total · En attente · MBT")
        // Its top row (between the pills): the middle of the card holds copy buttons.
        rule.onNodeWithText("Heure :", substring = true).performTouchInput { click(Offset(centerX, 12f)) }
        waitForText("Réseau : WAVE")
        tap("Relancer le robot")
        waitForText("Demande de validation envoyée au robot.")
        assertEquals("APPROVED", server.row("onepay", "op3")!!.getString("status"))
        waitForText("Aucun dépôt trouvé")
    }

    @Test
    fun onePayRetryIsRefusedFromCachedData() {
        openOnePay()
        tap("En attente (3)")
        waitForText("3 au total · En attente")
        server.stop()
        rule.onNodeWithContentDescription("Actualiser").performClick()
        waitForText("Affichage local enregistré", substring = true)
        rule.onAllNodesWithText("Actualiser avant d'agir")[0].assertIsNotEnabled()
    }
}
