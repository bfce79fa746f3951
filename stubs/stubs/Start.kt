// The host that starts the app: stands in for a device on which a user opens AlviLia. Robolectric launches
// MainActivity against the stand-ins (brought up by StandInsListener), waits for the Anime home's shelves,
// prints every text on screen and draws the window into target/start/home.png. Its name matches none of
// surefire's test patterns, so it runs only when asked: mvn -B test -Dtest=stubs.Start
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import app.alvilia.alvilia.MainActivity
import app.alvilia.alvilia.ui.resumingOnMain
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w412dp-h915dp") // a phone's screen, tall enough for three shelves
class Start {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>().resumingOnMain() // effects resume on the main thread, as on a device

    @Test fun start() {
        // The shelves load one after another: the first movie and the first TV series show once all have come.
        fun shows(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        rule.waitUntil(30_000) { shows("Moonlit Garden") && shows("Starlight Voyage") }
        repeat(30) { Thread.sleep(100); rule.waitForIdle() } // Coil loads the covers off the main thread

        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } + node.children.flatMap { texts(it) }
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)

        // captureToImage() times out under Robolectric: draw the window into a bitmap instead.
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start/home.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
