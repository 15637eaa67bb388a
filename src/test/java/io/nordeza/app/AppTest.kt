package io.nordeza.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import io.nordeza.stub.StandInServer
import java.time.Duration
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** A fresh stand-in server for each test, started before MainActivity launches. */
class StandIn : ExternalResource() {
    lateinit var server: StandInServer
    override fun before() { server = StandInServer.start(0) }
    // Runs what the last frames queued on the main looper (Compose's snapshot apply among them) before
    // Robolectric empties it: a lost apply would leave every later test's Compose never idle.
    override fun after() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); server.stop() }
}

/** Base of the job tests: the app as MainActivity starts it, against the stand-in in the same JVM. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
abstract class AppTest {
    // Compose keeps the first test's Choreographer (robolectric#7055): each test gets the current one.
    @get:Rule(order = -1) val freshChoreographer = object : ExternalResource() {
        override fun before() = ReflectionHelpers.setField(ReflectionHelpers.getField<AndroidUiDispatcher>(AndroidUiDispatcher.Main, "element"), "choreographer", Choreographer.getInstance())
    }
    @get:Rule(order = 0) val standIn = StandIn()
    // A StandardTestDispatcher runs the composition's coroutines on the main thread, as on a device
    // (the default unconfined one resumes them on the IO thread that finished the call).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val rule = createAndroidComposeRule(MainActivity::class.java, StandardTestDispatcher())
    val server get() = standIn.server

    /** Logs in through the login screen, as a user would. */
    fun logIn(email: String = ADMIN, password: String = ADMIN_PASSWORD) {
        waitForText("Se connecter")
        rule.onNodeWithText("Serveur").performTextInput(server.url)
        rule.onNodeWithText("E-mail").performTextInput(email)
        rule.onNodeWithText("Mot de passe").performTextInput(password)
        rule.onNodeWithText("Se connecter").performClick()
    }

    /** Waits until a node shows [text] (a substring when [substring]). */
    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) = waitUntil(timeoutMillis) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits on [condition], letting the composition's queued coroutines run frame by frame. */
    fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) = rule.waitUntil(timeoutMillis) {
        rule.mainClock.advanceTimeByFrame()
        condition()
    }

    companion object {
        const val ADMIN = "admin@nordeza.test"
        const val ADMIN_PASSWORD = "Admin#2025"
        const val SUB = "agent@nordeza.test"
        const val SUB_PASSWORD = "Agent#2025"
    }
}
