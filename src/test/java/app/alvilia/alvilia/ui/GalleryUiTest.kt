package app.alvilia.alvilia.ui

import android.content.Context
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.alvilia.alvilia.MainActivity
import app.alvilia.alvilia.extensions.ExtensionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Gallery through MainActivity and the board stand-ins: posts, tag search, next pages, the board picker. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w412dp-h915dp")
class GalleryUiTest {
    private val reset = object : ExternalResource() {
        override fun before() {
            ExtensionManager.init(ApplicationProvider.getApplicationContext<Context>())
            after()
        }
        override fun after() {
            ExtensionManager.activeBoard = ExtensionManager.availableBoards[0]
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).runToEndOfTasks() // no Compose dispatch is left for the next test
        }
    }
    private val rule = createAndroidComposeRule<MainActivity>().resumingOnMain()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(reset).around(rule)

    private fun shows(post: Int) = rule.onAllNodesWithContentDescription("Post $post").fetchSemanticsNodes().isNotEmpty()
    private fun await(condition: () -> Boolean) = rule.awaitOnMain(condition)
    private fun posts() = rule.onNode(hasScrollToNodeAction())

    /** Waits for [post] at the top of the list (a new search keeps the list's scroll position). */
    private fun top(post: Int) = await { runCatching { posts().performScrollToIndex(0) }.isSuccess && shows(post) }
    /** Scrolls the post list to [index], waiting while that index has not loaded yet. */
    private fun scrollTo(index: Int) = await { runCatching { posts().performScrollToIndex(index) }.isSuccess }

    @Test fun postsPagesTagSearchAndBoardPicker() {
        rule.onNodeWithText("Gallery").performClick()
        // Safebooru: 50 posts, newest (5050) first, 40 to a page
        await { shows(5050) }
        rule.onNodeWithText("Safebooru").assertExists()
        scrollTo(39)
        rule.onNodeWithContentDescription("Post 5011").assertExists()
        scrollTo(49) // the end of the first page asked for the second
        rule.onNodeWithContentDescription("Post 5001").assertExists()

        rule.onNode(hasSetTextAction()).performTextInput("cat blue_sky")
        rule.onNodeWithContentDescription("Search").performClick()
        top(5046)
        assertFalse(shows(5050))
        scrollTo(9) // every fifth post carries both tags: 5046 down to 5001
        rule.onNodeWithContentDescription("Post 5001").assertExists()

        rule.onNodeWithContentDescription("Select Extension").performClick()
        rule.onNodeWithText("Select Extension").assertExists()
        rule.onNodeWithText("Gelbooru").performClick()
        top(6046) // the new board's first page, under the same tags
        rule.onNodeWithText("Gelbooru").assertExists()
        assertFalse(shows(5046))
        assertEquals("Gelbooru", ExtensionManager.activeBoard.name)
    }
}
