/*
 * UI tests of the withdrawals tab: summary counts and totals per filter, search, single and bulk
 * row actions, the queue and scan tools, paging, and the link to the web history. Each test starts
 * from openWithdrawals() and then checks both the screen and the server's rows, read through
 * withdrawal(id). Filters combine, so each expected count depends on the filters tapped before it.
 */
package io.nordeza.app

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Tall enough that the six pending Management rows are all composed without scrolling.
@Config(qualifiers = "w360dp-h3000dp")
class AdminWithdrawalsTest : AppTest() {
    /** Logs in as the admin, opens the Retraits tab of the bottom bar and waits for the pending Management list. */
    private fun openWithdrawals() {
        logIn()
        waitForText("NORDEZA FILE ADMIN")
        // Matching on text plus selectability picks the bottom-bar item, not another node that
        // reads "Retraits".
        rule.onNode(hasText("Retraits") and isSelectable()).performClick()
        waitForText("6 retraits")
    }

    /** Taps [text] and waits until the summary reads [count] for [amount]. */
    private fun tapAndExpect(text: String, count: String, amount: String) {
        rule.onNodeWithText(text).performClick()
        // Both texts must be present together, so a summary left over from the previous filter
        // that already shows one of them does not end the wait.
        waitUntil { listOf(count, amount).all { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
    }

    /**
     * Fails the test at once if the id is not in the server's list.
     */
    private fun withdrawal(id: String) = server.row("withdrawals", id)!!

    @Test
    fun pendingViewSummarisesAndFamilyViewPlatformAndFilterReload() {
        openWithdrawals()
        waitForText("95 000 F CFA")
        // Family filters: 1WIN keeps 3 of the 6 pending rows; Management brings back all 6.
        tapAndExpect("1WIN", "3 retraits", "38 000 F CFA")
        tapAndExpect("Management", "6 retraits", "95 000 F CFA")
        // The history view holds the closed rows, here 2 for 43 000 F CFA.
        tapAndExpect("Historique", "2 retraits", "43 000 F CFA")
        // The REJECTED row can no longer be acted on: no action button.
        assertTrue(rule.onAllNodesWithText("Payer").fetchSemanticsNodes().isEmpty())
        tapAndExpect("À traiter", "6 retraits", "95 000 F CFA")
        tapAndExpect("1XB", "3 retraits", "48 000 F CFA")
        // Filters stack: with 1XB still chosen, À payer leaves a single row, named next, whereas
        // the same filter alone gives 2 in the bulk test.
        tapAndExpect("À payer", "1 retrait", "À traiter · 1 affiché sur 1")
        rule.onNodeWithText("Yao Kouassi").assertExists()
    }

    @Test
    fun searchByPhoneOrRequestNumberNarrowsTheList() {
        openWithdrawals()
        // A phone number matches one row; replacing it with a request number matches another.
        rule.onNodeWithText("Rechercher").performTextInput("0122334426")
        tapAndExpect("Appliquer", "1 retrait", "12 000 F CFA")
        rule.onNodeWithText("Rechercher").performTextReplacement("W-2004")
        tapAndExpect("Appliquer", "1 retrait", "30 000 F CFA")
        rule.onNodeWithText("Awa Koné").assertExists()
    }

    @Test
    fun confirmedRowActionChangesTheWithdrawalAndResultsReportIt() {
        openWithdrawals()
        rule.onAllNodesWithText("Confirmer le paiement")[0].performClick()
        // The confirmation dialog sums the rows it will act on: one row of 5 000 F CFA.
        waitForText("1 retrait(s) · 5 000 F CFA")
        rule.onNodeWithText("Confirmer").performClick()
        waitForText("Confirmer le paiement · lot terminé — consulter les résultats")
        // The first row is w6; its server row changes and the list drops it, leaving 5.
        assertEquals("CONFIRMED", withdrawal("w6").getString("status"))
        waitForText("5 retraits")
        rule.onNodeWithText("Résultats").performClick()
        waitForText("W-2006 · 0122334478 : Retrait N°W-2006 confirmé")
    }

    @Test
    fun selectionRunsBulkActionOnSelectedRowsAndLeavingClearsIt() {
        openWithdrawals()
        tapAndExpect("À payer", "2 retraits", "37 000 F CFA")
        rule.onNodeWithText("Sélectionner").performClick()
        // Toggles the first row's selection; the bulk button then shows the selected count.
        rule.onAllNodes(isToggleable())[0].performClick()
        waitForText("Payer · 1")
        rule.onNodeWithText("Quitter la sélection (1)").performClick()
        waitUntil { rule.onAllNodesWithText("Payer · 1").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Sélectionner").performClick()
        // Leaving selection cleared it, so re-entering starts at 0.
        waitForText("Quitter la sélection (0)")
        rule.onNodeWithText("Tout sélectionner (2)").performClick()
        rule.onNodeWithText("Payer · 2").performClick()
        waitForText("2 retrait(s) · 37 000 F CFA")
        // Closed elsewhere meanwhile: its failure is reported and does not stop the other row.
        withdrawal("w2").put("status", "CONFIRMED")
        rule.onNodeWithText("Confirmer").performClick()
        waitForText("Payer · lot terminé — consulter les résultats")
        // The other row went through despite the failure on w2.
        assertTrue(withdrawal("w1").getBoolean("paymentComplete"))
        // Once the batch ends, selection mode is left and the Sélectionner button is back.
        rule.onNodeWithText("Sélectionner").assertExists()
        rule.onNodeWithText("Résultats").performClick()
        waitForText("W-2001 · 0122334413 : Paiement envoyé pour N°W-2001 (25 000 F)")
        // Matched as a substring, since the failure text goes on past the shown prefix.
        waitForText("W-2002 · 0122334426 : résultat à vérifier — Action « pay » impossible pour N°W-2002", substring = true)
    }

    @Test
    fun retryApprovalClearQueueAndScan() {
        openWithdrawals()
        rule.onNodeWithText("Autoriser la reprise").performClick()
        waitForText("Reprise autorisée pour N°W-2003")
        assertTrue(withdrawal("w3").getBoolean("retryApproved"))
        rule.onNodeWithText("Vider la file sûre").performClick()
        waitForText("File sûre vidée : 1 tâche(s) retirée(s)")
        // Clearing the queue removed the job stage from w2, the single task counted above.
        assertTrue(withdrawal("w2").isNull("jobStage"))
        rule.onNodeWithText("Scanner Management").performClick()
        waitForText("Lancer le scan des retraits Management ?")
        rule.onNodeWithText("Confirmer").performClick()
        waitForText("Scanner Management · lot terminé — consulter les résultats")
        // The scan found one new row, so the pending count goes from 6 to 7.
        waitForText("7 retraits")
        rule.onNodeWithText("Résultats").performClick()
        waitForText("Scanner Management : Scan terminé : 1 nouveau(x) retrait(s)")
    }

    /**
     * Depth-first search of the view tree for the first WebView, or null when there is none.
     */
    private fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }

    @Test
    fun loadMoreAppendsNextPageAndHistoryLinkOpensAdminWeb() {
        // With 4 rows a page, the first load shows 4 of the 6; loading more appends the last 2,
        // after which the button is gone.
        server.pageSize = 4
        openWithdrawals()
        waitForText("À traiter · 4 affichés sur 6")
        rule.onNodeWithText("Afficher la suite").performClick()
        waitForText("À traiter · 6 affichés sur 6")
        rule.onNodeWithText("Afficher la suite").assertDoesNotExist()
        rule.onAllNodesWithText("Touchez pour voir les détails")[0].performClick()
        rule.onNodeWithText("Historique ConnectPay").performClick()
        // The first row's history link loads the admin web page for w6 in a WebView; the wait
        // polls the shadow's last loaded URL.
        waitUntil { rule.activity.window.decorView.webView()?.let { shadowOf(it).lastLoadedUrl } == "${server.url}/admin/connectpay/historique?withdrawal=w6" }
    }
}
