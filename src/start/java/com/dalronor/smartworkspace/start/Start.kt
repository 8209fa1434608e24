/*
 * Runs the LaunchApp test through JUnitCore from a plain main, prints failure traces, and exits
 * with 0 on success or 1 otherwise. The test starts BackendServer on the port of the app's
 * configured base URL and launches the package's launcher activity in Robolectric. It then lets
 * the main looper run, walks the window's views (including Compose semantics) to print the visible
 * texts, and renders the decor view to a PNG.
 */
package com.dalronor.smartworkspace.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.dalronor.smartworkspace.app.BuildConfigurationImpl
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URI
import java.time.Duration
import kotlin.system.exitProcess
import stubs.backend.BackendServer

/**
 * The start command: runs the app in Robolectric, its host, as a user starts it from the
 * launcher, then prints the texts on the first screen and saves it to target/start-screen.png.
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        // No test launcher runs this, so main gathers the result itself and turns it into the exit
        // code.
        val result = JUnitCore.runClasses(LaunchApp::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {

    @Test
    fun launch() {
        // The manifest's Application is already created; the launcher comes from the manifest too.
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The backend stand-in listens where the app's settings point.
        val backend = BackendServer(URI(BuildConfigurationImpl(context.resources).baseUrl).port).start()
        // Fails with a NullPointerException if the package has no launcher entry.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<out Activity>
        // setup drives create, start and resume as a real launch would; idling then runs work
        // posted within one second of simulated time before the screen is read.
        val activity = Robolectric.buildActivity(launcher, Intent(intent)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val root = activity.window.decorView
        println("== ${launcher.simpleName}")
        texts(root).forEach { println(it) }
        // The decor view must already be laid out, because a width or height of zero makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.WHITE); root.draw(this) }
        val out = File("target/start-screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.path}")
        backend.stop()
    }

    private fun texts(view: View): List<String> = when {
        // A hidden or gone view contributes nothing, and neither do its children.
        view.visibility != View.VISIBLE -> emptyList()
        // A Compose host is read through its semantics tree rather than its child views, and it is
        // tested before ViewGroup because the host is one too.
        view is RootForTest -> composeTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        // Null and blank texts are dropped.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first over the unmerged tree, with each node's own texts listed before its children's.
     */
    private fun composeTexts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap(::composeTexts)
}
