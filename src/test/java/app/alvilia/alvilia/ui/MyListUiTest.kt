package app.alvilia.alvilia.ui

import android.content.Context
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import app.alvilia.alvilia.MainActivity
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.GraphQLCache
import app.alvilia.alvilia.data.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** My Library (job 11) through MainActivity and the AniList stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w412dp-h915dp")
class MyListUiTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val repo = AnilistRepository
    private val reset = object : TestWatcher() {
        override fun starting(d: Description) = runBlocking {
            val context = ApplicationProvider.getApplicationContext<Context>()
            repo.init(context)
            TokenManager.clear()
            GraphQLCache(context).clear()
            if (!d.methodName.startsWith("signedOut"))
                TokenManager.saveToken(if (d.methodName.startsWith("library")) "token-aiko" else "token-ben")
        }
    }
    @get:Rule val rules: RuleChain = RuleChain.outerRule(reset).around(compose)

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun see(vararg texts: String) = compose.waitUntil(30_000) { texts.all(::shows) }
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()
    private fun myList() {
        compose.waitUntil(30_000) { TokenManager.getToken() == null || TokenManager.getUserId() != -1 } // the home loads the viewer
        tap("My List")
    }

    @Test fun signedOutAsksToLogin() {
        myList()
        see("Please login on the Home screen\nto see your library.")
    }

    @Test fun libraryByStatusTabsAndPullToRefresh() {
        myList()
        see("Crimson Blade Chronicles", "Echoes of Tomorrow", "7 / 24")
        try {
            runBlocking { repo.saveMediaListEntry(1, null, null, 8, null, null, null, null, null) }
            compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
            see("8 / 24")
        } finally {
            runBlocking { repo.saveMediaListEntry(1, null, null, 7, null, null, null, null, null) }
        }
        tap("Planning") // stays on Anime
        see("Harbor Lights Detective")
        assert(!shows("Moonlit Garden: Petals"))
        mapOf("Completed" to "Starlight Voyage", "Dropped" to "Skyward Academy", "Paused" to "Utsuro no Oukan").forEach { (tab, title) ->
            tap(tab); see(title)
        }
        tap("Manga")
        see("Iron Petals", "The Silent Librarian")
        assert(!shows("Paper Moon Tales"))
        tap("Novels")
        see("Paper Moon Tales")
        assert(!shows("Iron Petals"))
    }
}
