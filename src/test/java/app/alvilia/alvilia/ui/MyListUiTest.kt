package app.alvilia.alvilia.ui

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import app.alvilia.alvilia.MainActivity
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.GraphQLCache
import app.alvilia.alvilia.data.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** My Library and its entry editor through MainActivity and the AniList stand-in. */
@RunWith(RobolectricTestRunner::class)
// 320dp wide: under Robolectric a Dialog that holds a text field is measured anew on every frame (Compose never idles)
// when the screen is wider than the 320dp at which a dialog window is first measured.
@Config(qualifiers = "w320dp-h915dp")
class MyListUiTest {
    private val compose = createAndroidComposeRule<MainActivity>().resumingOnMain()
    private val repo = AnilistRepository
    /**
     * Runs ahead of the activity launch, because the chain below makes it the outer rule: the
     * token is saved before MainActivity starts.
     */
    private val reset = object : TestWatcher() {
        override fun starting(d: Description) = runBlocking {
            val context = ApplicationProvider.getApplicationContext<Context>()
            repo.init(context)
            TokenManager.clear()
            GraphQLCache(context).clear()
            // The prefix picks the account: `signedOut…` tests stay signed out, `library…` tests
            // use token-aiko and every other test uses token-ben.
            if (!d.methodName.startsWith("signedOut"))
                TokenManager.saveToken(if (d.methodName.startsWith("library")) "token-aiko" else "token-ben")
        }
    }
    @get:Rule val rules: RuleChain = RuleChain.outerRule(reset).around(compose)

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Passes once every given text is on screen at least once, or fails after 30 s.
     */
    private fun see(vararg texts: String) = compose.waitUntil(30_000) { texts.all(::shows) }
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()
    private fun myList() {
        // A user id of -1 counts as not yet loaded, so tapping waits until that is settled or
        // there is no token at all.
        compose.awaitOnMain { TokenManager.getToken() == null || TokenManager.getUserId() != -1 } // the home loads the viewer
        tap("My List")
    }
    /**
     * Looks only inside a dialog, because labels such as "Completed" are also tab titles on the
     * list behind it.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    // Taps the cover card, just above its title
    private fun open(title: String) {
        // The offset is relative to the title node's top-left corner: 10 px right and 60 px up
        // lands on the cover above it.
        compose.onNodeWithText(title).performTouchInput { click(Offset(10f, -60f)) }
        see("Save Changes")
    }
    /**
     * Replaces the whole field content rather than appending, so each value is judged on its own
     * by the field's filter.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)
    private fun field(label: String, value: String) = compose.onNodeWithText(label).assert(hasText(value))

    @Test fun signedOutAsksToLogin() {
        myList()
        see("Please login on the Home screen\nto see your library.")
    }

    @Test fun libraryByStatusTabsAndPullToRefresh() {
        myList()
        see("Crimson Blade Chronicles", "Echoes of Tomorrow", "7 / 24")
        // Changes entry 1 to progress 8 straight through the repository, out of the screen's view,
        // so only the pull-to-refresh below can bring "8 / 24" onto the list.
        try {
            runBlocking { repo.saveMediaListEntry(1, null, null, 8, null, null, null, null, null) }
            compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
            see("8 / 24")
        } finally {
            // Back to 7 so the next run still starts from "7 / 24".
            runBlocking { repo.saveMediaListEntry(1, null, null, 7, null, null, null, null, null) }
        }
        tap("Planning") // stays on Anime
        see("Harbor Lights Detective")
        assert(!shows("Moonlit Garden: Petals"))
        // Each status tab is tapped in turn and must show its own title.
        mapOf("Completed" to "Starlight Voyage", "Dropped" to "Skyward Academy", "Paused" to "Utsuro no Oukan").forEach { (tab, title) ->
            tap(tab); see(title)
        }
        // Manga and Novels split the manga entries: "Paper Moon Tales" appears only under Novels
        // and "Iron Petals" only under Manga.
        tap("Manga")
        see("Iron Petals", "The Silent Librarian")
        assert(!shows("Paper Moon Tales"))
        tap("Novels")
        see("Paper Moon Tales")
        assert(!shows("Iron Petals"))
    }

    @Test fun editEntrySavesAndRemoves() {
        myList()
        tap("Completed")
        see("Skyward Academy")
        try {
            open("Skyward Academy")
            // Opens the status menu; the choice is taken from the popup because "Watching" is also
            // a tab.
            inDialog("Completed").performClick()
            compose.onNode(hasText("Watching") and hasAnyAncestor(isPopup())).performClick()
            type("Episode Progress", "5")
            type("Score", "7.5")
            type("Notes", "Rewatch")
            compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog())).onFirst().performClick() // Private
            tap("Save Changes")
            // The edited entry leaves the Completed tab, which held only it, so the tab empties.
            see("No items found")
            tap("Watching")
            see("Skyward Academy", "5 / 12")
            // Reads the entry back through the repository, so the check covers what was stored and
            // not only what the screen shows.
            val saved = runBlocking { repo.getMediaListEntry(502, 1006) }!!
            assertEquals(listOf("CURRENT", 5, 7.5, "Rewatch", true), listOf(saved.status, saved.progress, saved.score, saved.notes, saved.private))

            open("Skyward Academy")
            tap("Remove Entry")
            see("Remove from List")
            tap("Remove")
            compose.waitUntil(30_000) { !shows("Skyward Academy") }
            assertNull(runBlocking { repo.getMediaListEntry(502, 1006) })
        } finally { // Ben's entry as it was
            // Deletes whatever entry the test left, then recreates Ben's completed entry with
            // progress 12 and score 6.0; it is saved without an id, so it is made anew.
            runBlocking {
                repo.getMediaListEntry(502, 1006)?.let { repo.deleteMediaListEntry(it.id) }
                repo.saveMediaListEntry(null, 1006, "COMPLETED", 12, null, 6.0, null, false, false)
            }
        }
    }

    @Test fun editFormFiltersInput() {
        myList()
        see("Starlight Voyage")
        open("Starlight Voyage")
        // An anime entry has no volume field; the manga entry below does.
        assert(!shows("Volume Progress"))
        // "4a" is refused as a whole, so the field keeps its earlier 3.
        type("Episode Progress", "4a"); field("Episode Progress", "3")
        type("Score", "8.5"); field("Score", "8.5")
        // 10.5 is above the range, -1 below it and "abc" is not a number; each is refused and
        // leaves 8.5.
        for (bad in listOf("10.5", "-1", "abc")) { type("Score", bad); field("Score", "8.5") }
        compose.onNodeWithContentDescription("Close").performClick()
        tap("Manga")
        see("Ocean Below")
        open("Ocean Below")
        // "2x" is refused and the field keeps 0; the plain "3" after it is accepted.
        type("Volume Progress", "2x"); field("Volume Progress", "0")
        type("Volume Progress", "3"); field("Volume Progress", "3")
    }
}
