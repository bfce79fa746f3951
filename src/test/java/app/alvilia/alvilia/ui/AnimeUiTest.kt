/*
 * Drives the Anime tab through MainActivity: home shelves and search, the sign-in redirect and
 * sign-out, the details page, and the player's dub switch and progress save. A RuleChain runs the
 * reset watcher before the activity starts. The watcher initializes the repository, empties the
 * token and cache, and saves the token of a SignedIn annotation if the test has one. Shelf
 * contents are read as the flat list of texts in the unmerged semantics tree between one shelf
 * title and the next. The player is found by walking the activity's view tree for its VideoView.
 */
package app.alvilia.alvilia.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.alvilia.alvilia.MainActivity
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.GraphQLCache
import app.alvilia.alvilia.data.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Marks a test that starts signed in. The reset watcher reads this token and saves it before the
 * activity is launched.
 */
annotation class SignedIn(val token: String)

/** The Anime home, sign-in, details and the player through MainActivity and the stand-ins (stubs/data/anilist.json, boards.json). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w412dp-h1800dp") // tall enough for every shelf and the whole details page
class AnimeUiTest {
    /**
     * Built here, but it runs inside the chain below, so the activity starts only after reset.
     */
    private val rule = createAndroidComposeRule<MainActivity>().resumingOnMain()
    private val reset = object : TestWatcher() {
        // starting runs before the activity rule starts, so MainActivity's first composition sees
        // the emptied cache and only the annotated token.
        override fun starting(d: Description) = runBlocking<Unit> {
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            AnilistRepository.init(context)
            TokenManager.clear()
            GraphQLCache(context).clear()
            d.getAnnotation(SignedIn::class.java)?.let { TokenManager.saveToken(it.token) }
        }
    }
    /**
     * reset wraps the activity rule, so its starting step runs before the activity is launched.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(reset).around(rule)

    /**
     * Every shelf and section title the Anime home can show. shelf() stops collecting at any of
     * them.
     */
    private val shelves = setOf("Continue Watching", "Top Airing", "New Releases", "Top Movies", "Top TV Series", "TV Shows", "Movies", "Anime")
    /**
     * Depth-first, so texts come out in tree order: a node's own texts before its children's.
     */
    private fun texts(n: SemanticsNode): List<String> =
        n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } + n.children.flatMap { texts(it) }
    /** The texts shown under a shelf's title, up to the next shelf or the bottom bar. */
    private fun shelf(title: String) = texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        .dropWhile { it != title }.drop(1).takeWhile { it !in shelves }
    /**
     * Waits up to 30 s until the shelf holds all items, in any order; extra items are allowed.
     */
    private fun waitShelf(title: String, vararg items: String) = rule.waitUntil(30_000) { shelf(title).containsAll(items.toList()) }
    private fun waitFor(m: SemanticsMatcher) = rule.waitUntil(30_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Searches the view tree depth-first for the first VideoView, which AndroidView places inside
     * the Compose host view.
     */
    private fun videoView(v: View = rule.activity.window.decorView): VideoView? =
        v as? VideoView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { videoView(g.getChildAt(it)) } }
    /**
     * Compares the URI the shadow recorded from setVideoURI, so no real media is opened.
     */
    private fun waitVideo(url: String) = rule.awaitOnMain { videoView()?.let { shadowOf(it).videoURIString } == url }

    @SignedIn("token-aiko") @Test fun homeShelvesThenSearch() {
        listOf("Anime", "Books", "Gallery", "My List").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        rule.onNodeWithText("Anime").assertIsSelected()
        waitShelf("Continue Watching", "Crimson Blade Chronicles", "Ep 7", "Echoes of Tomorrow", "Ep 5")
        waitShelf("Top Airing", "Crimson Blade Chronicles", "Skyward Academy", "Harbor Lights Detective")
        waitShelf("New Releases", "Skyward Academy", "Harbor Lights Detective", "Neon Drifters")
        waitShelf("Top Movies", "Moonlit Garden", "Paper Crane Express", "Whispering Snow")
        waitShelf("Top TV Series", "Starlight Voyage", "Crimson Blade Chronicles", "Echoes of Tomorrow")

        // Typing into the only text field replaces the shelves with the TV Shows and Movies search
        // sections, which is why Top Airing disappears.
        rule.onNode(hasSetTextAction()).performTextInput("star")
        waitShelf("Movies", "Starfall Requiem")
        assertEquals(listOf("Starlight Voyage"), shelf("TV Shows"))
        assertEquals(listOf("Starfall Requiem"), shelf("Movies"))
        rule.onNodeWithText("Top Airing").assertDoesNotExist()
    }

    @Test fun signInRestartsSignedInThenSignOut() {
        rule.onNodeWithContentDescription("Guest").performClick()
        // The Guest button starts a browser intent, which Robolectric records instead of launching
        // anything.
        val authorize = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, authorize.action)
        assertTrue(authorize.dataString!!.startsWith("https://anilist.co/api/v2/oauth/authorize?"))

        // The browser hands the redirect back to the singleTop activity.
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("alvilia://auth#access_token=token-aiko"))
        // The redirect carries the token in the fragment. Delivering it through onNewIntent saves
        // the token, starts MainActivity again and finishes the current one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, redirect)
        assertEquals("token-aiko", TokenManager.getToken())
        assertEquals(MainActivity::class.java.name, shadowOf(rule.activity).nextStartedActivity.component!!.className)
        assertTrue(rule.activity.isFinishing)

        // Robolectric does not launch the started activity, so the scenario recreates one to carry
        // on signed in.
        rule.activityRule.scenario.recreate() // the fresh MainActivity
        waitFor(hasContentDescription("User Profile"))
        waitShelf("Continue Watching", "Crimson Blade Chronicles")
        rule.onNodeWithContentDescription("User Profile").performClick()
        rule.onNodeWithText("Logout").performClick()
        rule.onNodeWithContentDescription("Guest").assertIsDisplayed()
        rule.onNodeWithText("Continue Watching").assertDoesNotExist()
    }

    @SignedIn("token-ben") @Test fun detailsThenPlayEpisodeSavesProgress() {
        waitShelf("Top Airing", "Crimson Blade Chronicles")
        rule.onAllNodesWithText("Crimson Blade Chronicles").onFirst().performClick()
        waitFor(hasText("Format: TV"))
        listOf("Crimson Blade Chronicles", "Episodes: 24", "Next episode: 8", "Kaito Akagane", "Daisuke Ono")
            .forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("stole his name", substring = true).assertExists()
        rule.onNodeWithContentDescription("Show more").performClick()
        rule.onNodeWithContentDescription("Show less").performClick()
        rule.onNodeWithContentDescription("Show more").assertExists()
        // Releasing, next episode 8: episodes 1..7 have aired.
        rule.onNode(hasScrollToIndexAction() and hasAnyChild(hasText("Episode 1"))).performScrollToIndex(6)
        rule.onNodeWithText("Episode 7").assertIsDisplayed()
        rule.onNodeWithText("Episode 8").assertDoesNotExist()
        rule.onNodeWithText("Sub").assertIsSelected()
        // Sub and Dub act as a single-choice pair on the details page: selecting one deselects the
        // other.
        rule.onNodeWithText("Dub").performClick().assertIsSelected()
        rule.onNodeWithText("Sub").assertIsNotSelected()

        rule.onNodeWithContentDescription("Back").performClick()
        waitShelf("Top TV Series", "Starlight Voyage")
        rule.onAllNodesWithText("Starlight Voyage").onFirst().performClick()
        waitFor(hasText("Episode 4"))
        // The tile may be off screen, so it is scrolled into view before the tap.
        rule.onNodeWithText("Episode 4").performScrollTo().performClick()
        // The player gets the 1080p url of the sub track for episode 4 of media 1001.
        waitVideo("https://cdn.animetsu.net/v/1001/4/sub/1080p.mp4")
        rule.onNodeWithText("Episode 4").assertIsDisplayed()
        // The Dub switch is the only toggleable node. Turning it on swaps the url for the dub
        // track's.
        rule.onNode(isToggleable()).assertIsOff().performClick()
        waitVideo("https://cdn.animetsu.net/v/1001/4/dub/1080p.mp4")

        // Viewer 502's entry for media 1001 starts at progress 3 in the data set.
        fun progress() = runBlocking { AnilistRepository.getMediaListEntry(502, 1001)!!.progress }
        assertEquals(3, progress())
        try {
            // Robolectric never prepares media, so the test fires the prepared listener itself,
            // and the player then saves episode 4.
            shadowOf(videoView()).onPreparedListener.onPrepared(null)
            rule.awaitOnMain { progress() == 4 }
        } finally {
            // Puts entry 101 back to CURRENT at 3 even if the wait above fails, so other tests
            // start from the same progress.
            runBlocking { AnilistRepository.saveMediaListEntry(101, 1001, "CURRENT", 3, null, null, null, null, null) }
        }
    }
}
