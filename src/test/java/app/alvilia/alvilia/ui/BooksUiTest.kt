/*
 * Drives the Books tab through MainActivity: home shelves, search without novels, the details page
 * with its source picker, and the reader saving chapter progress. Before and after each test, an
 * ExternalResource makes the first book source active again and flushes the main looper. Each test
 * signs in by saving a token and recreating the activity, then opens Books. A shelf's texts are
 * read from the semantics node that follows its title, where each card gives its chip and then its
 * title.
 */
package app.alvilia.alvilia.ui

import android.content.Context
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.alvilia.alvilia.MainActivity
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.GraphQLCache
import app.alvilia.alvilia.data.TokenManager
import app.alvilia.alvilia.extensions.ExtensionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Books home, book details with its source picker and the reader through MainActivity and the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w412dp-h915dp")
class BooksUiTest {
    private val repo = AnilistRepository
    private val reset = object : ExternalResource() {
        override fun before() = runBlocking<Unit> {
            val context = ApplicationProvider.getApplicationContext<Context>()
            repo.init(context)
            GraphQLCache(context).clear()
            TokenManager.clear()
            ExtensionManager.init(context)
            // Makes the first book source active before the activity starts, whichever source an
            // earlier test left selected.
            ExtensionManager.activeBookBoard = ExtensionManager.availableBookBoards[0]
            settle()
        }
        override fun after() {
            // Reset again afterwards, because the picker test leaves the second source active.
            ExtensionManager.activeBookBoard = ExtensionManager.availableBookBoards[0]
            settle()
        }
    }
    /** Runs what the main looper holds: a Compose dispatch dropped between tests would never let Compose idle again. */
    private fun settle() { Snapshot.sendApplyNotifications(); shadowOf(Looper.getMainLooper()).runToEndOfTasks() }
    private val rule = createAndroidComposeRule<MainActivity>().resumingOnMain()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(reset).around(rule)

    private fun shows(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun showsImage(description: String) = rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    private fun await(condition: () -> Boolean) = rule.awaitOnMain(condition)

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } + node.children.flatMap { texts(it) }

    /** The texts of the row drawn under a shelf's title: each card's chip, then its title. */
    private fun shelf(title: String): List<String> {
        val node = rule.onNodeWithText(title, useUnmergedTree = true).fetchSemanticsNode()
        // The row is the title node's next sibling in the unmerged tree. A title that is its
        // parent's last child would make the index out of range.
        val siblings = node.parent!!.children
        return texts(siblings[siblings.indexOfFirst { it.id == node.id } + 1])
    }

    /** Signs in as sign-in does (token saved, MainActivity started again), then taps the Books tab. */
    private fun openBooks(token: String) {
        TokenManager.saveToken(token)
        // The recreated activity starts with the token already saved, as after a real sign-in.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Books").performClick()
    }

    @Test fun homeShelvesAndSearchDropNovels() {
        openBooks("token-aiko")
        // The shelves load one after another: New Manga's first card, then Top Manhwa (below, its row grows downwards).
        await { shows("Continue Reading") && shows("Moonlit Garden: Petals") }
        // Each card gives a chip and then a title, so take(4) covers the first two cards.
        assertEquals(listOf("Ch 30", "Iron Petals", "Ch 45", "The Silent Librarian"), shelf("Continue Reading").take(4))
        // The chip shows the format, or a chapter count such as 120 Ch.
        assertEquals(listOf("Manga", "Blue Ember Tower", "Manga", "Iron Petals", "120 Ch", "The Silent Librarian"), shelf("Trending").take(6))
        // Top Manhwa lies below the fold at this screen height, so the scrollable list that holds
        // Trending is scrolled to it.
        rule.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("Trending"))).performScrollToNode(hasText("Top Manhwa"))
        // runCatching covers the time before Top Manhwa's row exists, when shelf() throws.
        await { runCatching { shelf("Top Manhwa").isNotEmpty() }.getOrDefault(false) }
        assertEquals(listOf("Manga", "Moonlit Garden: Petals", "Manga", "Blue Ember Tower"), shelf("New Manga").take(4))
        assertEquals(listOf("120 Ch", "The Silent Librarian", "Manga", "Blue Ember Tower"), shelf("Top Manhwa"))

        rule.onNode(hasSetTextAction()).performTextInput("moon")
        await { shows("Search Results") }
        assertEquals(listOf("Manga", "Moonlit Garden: Petals"), shelf("Search Results")) // 2004 Paper Moon Tales is a novel
        rule.onNodeWithContentDescription("Clear search").performClick()
        await { shows("Trending") && !shows("Search Results") }
    }

    @Test fun detailsSourcePickerAndReaderSaveProgress() {
        openBooks("token-ben") // Ben plans Iron Petals (2001): PLANNING, progress 0
        await { shows("Ocean Below") && shows("Iron Petals") }
        // The title shows up on more than one shelf; the first match is tapped.
        rule.onAllNodesWithText("Iron Petals")[0].performClick()
        val bloom = "Chapter 2: 100% Bloom" // a '%' in the reader route's title
        // The details page first lists the chapters of the first book source.
        await { shows("Haruka Mori") && listOf("Chapter 1", bloom, "Chapter 3").all(::shows) } // MangaPill's chapters
        rule.onNodeWithContentDescription("Cover").assertExists()
        rule.onNodeWithText("Steel flowers grow where the war machines fell.", substring = true).assertExists()

        // Tapping the current source's name opens the picker dialog.
        rule.onNodeWithText("MangaPill").performClick()
        rule.onNodeWithText("Select Source").assertExists()
        rule.onNodeWithText("MangaDex").performClick()
        // Choosing the second source closes the dialog and reloads the chapter list. Its titles
        // match the first source's, including the percent title.
        await { shows("MangaDex") && !shows("Select Source") && shows(bloom) }
        assertEquals("MangaDex", ExtensionManager.activeBookBoard.name)

        try {
            // The reader asks MangaDex for a chapter id of MangaDex's list: its pages show only if both agree.
            rule.onNodeWithText(bloom).performClick()
            await { showsImage("Page 1") }
            rule.onNodeWithText(bloom).assertExists() // the reader's title
            // Index 2 is the third page.
            rule.onNode(hasScrollToNodeAction()).performScrollToIndex(2)
            rule.onNodeWithContentDescription("Page 3").assertExists()
            // Opening chapter 2 raises the entry from PLANNING at 0 to CURRENT at 2. The save runs
            // in the background, so the test waits for it.
            await { runBlocking { repo.getMediaListEntry(502, 2001)!!.progress == 2 } }
            assertEquals("CURRENT", runBlocking { repo.getMediaListEntry(502, 2001)!!.status })
        } finally {
            // Puts viewer 502's entry back to PLANNING at 0 whatever happened above, so the data
            // set stays in its starting state.
            runBlocking {
                val entry = repo.getMediaListEntry(502, 2001)!!
                repo.saveMediaListEntry(entry.id, null, "PLANNING", 0, null, null, null, null, null)
            }
        }
    }
}
