/*
 * Tests the login screen and session lifecycle: the admin console for the admin role, the web app
 * in a WebView for the sub role, wrong credentials, a revoked session and logout. restart()
 * recreates the activity, so tests check what is restored after it, such as the saved token,
 * cached lists or the screen shown.
 */
package io.nordeza.app

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.nordeza.app.data.AdminSecureCache
import io.nordeza.app.data.NativeCache
import io.nordeza.app.data.NordezaPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {
    /**
     * Recreates the activity, which the tests use as an app restart.
     */
    private fun restart() = rule.activityRule.scenario.recreate()

    private fun webView(v: View = rule.activity.window.decorView): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test
    fun freshStartShowsLoginAndStartWithSessionWarmsNativeCache() {
        // NativeCache is reached through its type and cleared first, so values from an earlier
        // test do not count.
        NativeCache.clearAll()
        // Before any login there is no server address nor token: the warm-up asks nothing.
        logIn(SUB, SUB_PASSWORD)
        waitForText("Déconnexion")
        // Login itself does not fetch the sub batches; the fetch is checked after the restart with
        // a saved session.
        assertTrue(server.requests.none { "/sub/batches" in it })
        restart()
        waitForText("Déconnexion")
        // Both cached lists must be filled and contain a known seeded id.
        waitUntil { NativeCache.batches.value != null && NativeCache.awaitingSms.value != null }
        assertTrue(NativeCache.batches.value!!.contains("B-301"))
        assertTrue(NativeCache.awaitingSms.value!!.contains("R-3001"))
    }

    @Test
    fun adminLoginOpensConsole() {
        logIn()
        waitForText("NORDEZA FILE ADMIN")
        assertEquals("ADMIN", NordezaPrefs.getRole(rule.activity))
    }

    @Test
    fun subLoginOpensWebPwaWithToken() {
        logIn(SUB, SUB_PASSWORD)
        waitUntil { webView() != null }
        val web = shadowOf(webView())
        assertEquals(server.url + "/sub", web.lastLoadedUrl)
        // The page gets the stored token as a Bearer Authorization header.
        assertEquals("Bearer " + NordezaPrefs.getToken(rule.activity), web.lastAdditionalHttpHeaders["Authorization"])
        rule.onNodeWithText("Accueil natif").assertIsDisplayed()
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        logIn(password = "nope")
        waitForText("Identifiants incorrects")
        rule.onNodeWithText("Se connecter").assertIsDisplayed()
    }

    @Test
    fun revokedSessionReturnsToLoginAndClearsCaches() {
        logIn()
        waitForText("NORDEZA FILE ADMIN")
        // Waits until the overview is cached, so its removal below comes from the revoked session.
        waitUntil { AdminSecureCache.getJson(rule.activity, "admin_overview") != null }
        // Puts something in the in-memory cache so its clearing can be seen too.
        NativeCache.setBatches("{}")
        server.revokeAll()
        rule.onNodeWithText("Plus").performClick() // a tab change reloads the overview
        waitForText("Se connecter")
        // Returning to login removes the token and both caches.
        assertNull(NordezaPrefs.getToken(rule.activity))
        assertNull(AdminSecureCache.getJson(rule.activity, "admin_overview"))
        assertNull(NativeCache.batches.value)
    }

    @Test
    fun logoutFromConsoleStaysLoggedOutOnRestart() {
        logIn()
        waitForText("NORDEZA FILE ADMIN")
        rule.onNodeWithText("Plus").performClick()
        waitForText("Se déconnecter")
        rule.onNodeWithText("Se déconnecter").performClick()
        waitForText("Se connecter")
        // After the restart no saved session survives the logout, so the login screen stays.
        restart()
        waitForText("Se connecter")
        assertNull(NordezaPrefs.getToken(rule.activity))
        rule.onNodeWithText("NORDEZA FILE ADMIN").assertDoesNotExist()
    }

    @Test
    fun logoutFromWebPwaStaysLoggedOutOnRestart() {
        logIn(SUB, SUB_PASSWORD)
        waitForText("Déconnexion")
        rule.onNodeWithText("Déconnexion").performClick()
        waitForText("Se connecter")
        restart()
        waitForText("Se connecter")
        assertNull(NordezaPrefs.getToken(rule.activity))
        rule.onNodeWithText("Déconnexion").assertDoesNotExist()
    }
}
