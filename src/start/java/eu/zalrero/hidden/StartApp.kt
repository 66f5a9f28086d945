/*
 * Starts the app as its host runs it here: the stand-ins come up, the settings point at them,
 * MainActivity is built under Robolectric and the main looper runs until the screen settles. The
 * texts on screen are printed and a PNG of it is saved as target/screen.png. It is a runner, not
 * a test (its name is outside surefire's defaults): see the README's start command.
 */
package eu.zalrero.hidden

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.startup.InitializationProvider
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.StandIns

/** The semantics nodes of the Compose views under view, in order. */
fun semanticsNodes(view: View): List<SemanticsNode> {
    val out = ArrayList<SemanticsNode>()
    fun walk(n: SemanticsNode) {
        out.add(n)
        n.children.forEach { walk(it) }
    }
    fun find(v: View) {
        if (v is ViewRootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
    }
    find(view)
    return out
}

/** The texts that the Compose views under view show, in order. */
fun screenTexts(view: View): List<String> =
    semanticsNodes(view).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        StandIns.relay
        println("Stand-ins: relay ${System.getProperty("hidden.server")}, DoH ${StandIns.doh1.url} and ${StandIns.doh2.url}")
        // Android starts the manifest's providers before any activity, androidx.startup's among them,
        // which starts ProcessLifecycleOwner; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "eu.zalrero.hidden.androidx-startup")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val root = activity.window.decorView
        println("On screen: " + screenTexts(root).joinToString(" | "))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
