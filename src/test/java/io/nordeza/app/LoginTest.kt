package io.nordeza.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class LoginTest : AppTest() {
    @Test
    fun freshStartShowsLoginAndAdminLoginOpensConsole() {
        waitForText("Se connecter")
        logIn()
        waitForText("NORDEZA FILE ADMIN")
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        logIn(password = "nope")
        waitForText("Identifiants incorrects", substring = true)
        rule.onNodeWithText("Se connecter").assertIsDisplayed()
    }
}
