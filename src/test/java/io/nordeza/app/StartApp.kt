/*
 * Runs the app for a person to look at rather than testing it: one JUnit method starts the server,
 * launches MainActivity with Robolectric and lets it settle. It then prints the visible texts and
 * writes a PNG of the screen. texts() walks the view tree, handing Compose roots to walk(), which
 * reads the semantics tree, and reading plain TextViews directly. The finally block stops the
 * server whether or not the launch succeeds.
 */
package io.nordeza.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import io.nordeza.stub.StandInServer
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start (`mvn -B -q test -Dtest=StartApp`): the stand-in server on a free loopback port, then
 * MainActivity as Android would launch it; prints the address, the seed logins and the screen's
 * texts, and saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // Port 0 lets the system pick a free port; server.url carries the port it got.
        val server = StandInServer.start(0)
        try {
            println("NORDEZA stand-in server: ${server.url}")
            // Prints one line per seeded user with its role and login.
            server.list("users").forEach { println("  login ${it.getString("role")}: ${it.getString("email")} / ${it.getString("password")}") }
            // setup() takes the activity through creation to resumed and visible, as a launch
            // would.
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Ten idles of 100 ms advance the main looper's clock by about a second in all,
            // running what the first frames and callbacks queued.
            repeat(10) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
            val root = activity.window.decorView
            println("Screen texts:")
            texts(root).forEach { println("  $it") }
            // The bitmap is sized from the decor view after layout; the native graphics mode makes
            // the draw produce real pixels for the PNG.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File("target/start.png")
            // Creates target if needed; the path has a parent, so the !! holds.
            out.parentFile!!.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${out.absolutePath}")
        } finally {
            server.stop()
        }
    }

    /** Visible texts: Compose semantics (text, field contents, icon descriptions) and plain views' texts. */
    private fun texts(view: View): List<String> = when {
        // The unmerged tree keeps each node's own texts instead of folding children into their
        // parent.
        view is RootForTest -> buildList { walk(view.semanticsOwner.unmergedRootSemanticsNode, this) }
        view is android.widget.TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotBlank() }

    private fun walk(node: SemanticsNode, out: MutableList<String>) {
        val c = node.config
        c.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        // Field contents are bracketed and descriptions parenthesised, to tell them apart from
        // plain labels in the printout.
        c.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
        c.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "($it)" }
        node.children.forEach { walk(it, out) }
    }
}
