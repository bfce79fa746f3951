/*
 * Drives every gallery board and book source through ExtensionManager against served pages. All
 * extension calls go through idling, because their scraping needs Robolectric's main looper to
 * keep running while the test thread waits. Each board is checked for page sizes, no overlap
 * between pages, post ids and full-size URLs, and tag filtering that includes an empty result. The
 * book sources are followed from search to chapters to page image URLs.
 */
package app.alvilia.alvilia.extensions

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs [block] off the main thread while idling the main looper, where ExtensionScraper's WebView works. */
fun <T> idling(block: suspend () -> T): T {
    // Runs the block on a pool thread so that this thread stays free to pump the main looper.
    val result = CompletableFuture.supplyAsync { runBlocking { block() } }
    val end = System.currentTimeMillis() + 30_000
    // Robolectric's main looper runs posted work only when idled. Without this loop, a block that
    // waits on main-thread work would never finish.
    while (!result.isDone && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
    // If the block is still running after the 30 s loop, get waits one more second and then throws
    // TimeoutException.
    return result.get(1, TimeUnit.SECONDS)
}

@RunWith(RobolectricTestRunner::class)
class ExtensionBoardsTest {
    /**
     * The manager has to be initialized with a context before availableBoards and
     * availableBookBoards are read.
     */
    @Before fun init() = ExtensionManager.init(ApplicationProvider.getApplicationContext())

    @Test fun eachBoardPagesAndFiltersItsPosts() {
        // board -> first post id, posts on pages 0 and 1, full URL of the newest post (50 posts, newest first)
        val expected = mapOf(
            "Safebooru" to listOf(5000, 40, 10, "https://safebooru.org/images/50/s5050.png"),
            "Gelbooru" to listOf(6000, 42, 8, "https://img3.gelbooru.com/images/60/50/g6050.png"),
            "Realbooru" to listOf(7000, 42, 8, "https://realbooru.com/images/70/50/r7050.png"),
            "Rule34" to listOf(8000, 42, 8, "https://wimg.rule34.xxx/images/80/x8050.png"),
            "ZeroChan" to listOf(9000, 24, 24, "https://static.zerochan.net/Post.full.9050.png"))
        // The boards must come in exactly this order, which also fixes which board
        // availableBoards[0] is below.
        assertEquals(expected.keys.toList(), ExtensionManager.availableBoards.map { it.name })
        for (board in ExtensionManager.availableBoards) {
            val (base, size0, size1, full) = expected.getValue(board.name)
            val first = idling { board.getPosts("", 0) }
            val second = idling { board.getPosts("", 1) }
            // The newest post's id is base plus 50, for example 5000 + 50 = 5050 on the first
            // board.
            assertEquals(board.name, listOf(size0, size1, "${base as Int + 50}", full),
                listOf(first.size, second.size, first[0].id, first[0].fullUrl))
            // Page 1 must share no post with page 0.
            assertTrue(board.name, second.none { it in first })
            val cats = idling { board.getPosts("cat blue_sky", 0) }
            // The range 46 downTo 1 step 5 is 46, 41, …, 1: ten tagged posts, newest first, with
            // ids base plus offset, such as 5046 for the first board.
            assertEquals(board.name, (46 downTo 1 step 5).map { "${base + it}" }, cats.map { it.id })
            assertTrue(board.name, cats.all { it.tags.containsAll(listOf("cat", "blue_sky")) })
            assertEquals(board.name, emptyList<GalleryPost>(), idling { board.getPosts("cat no_such_tag", 0) })
        }
        // The first board's first cat-and-dog post is 600 wide and 900 high, so aspectRatio is 600
        // / 900 ≈ 0.667.
        assertEquals(600 / 900f, idling { ExtensionManager.availableBoards[0].getPosts("cat dog", 0) }[0].aspectRatio)
    }

    @Test fun eachBookSourceGoesFromSearchToChapterPages() {
        // Takes the first two sources by position; the loop below still runs over all of them.
        val (pill, dex) = ExtensionManager.availableBookBoards
        for (source in ExtensionManager.availableBookBoards) // the stand-ins serve one result a page
            assertEquals(source.name, listOf("Iron Petals", "Iron Harbor"), (1..2).map { idling { source.search("iron", it) }.single().title })
        val librarian = idling { pill.search("The Silent", 1) }.single()
        // The first source's result url joins an id and a slug with a dollar sign, escaped here in
        // the Kotlin string.
        assertEquals("The Silent Librarian" to "2002\$the-silent-librarian", librarian.title to librarian.url)
        val chapters = idling { pill.getChapters(librarian.url) } // link texts on lines of their own; a side story has no number
        assertEquals(listOf("Chapter 1" to 1f, "Chapter 2" to 2f, "Side Story: The Archivist" to 0f, "Chapter 3" to 3f),
            chapters.map { it.title to it.number })
        assertEquals((1..3).map { "https://cdn.mangapill.com/file/2002-2.5/$it.png" },
            idling { pill.getChapterPages(chapters[2].url) })

        val iron = idling { dex.search("iron", 1) }
        val petals = idling { dex.getChapters(iron[0].url) }
        // The second chapter keeps its percent sign in the title.
        assertEquals(listOf("Chapter 1", "Chapter 2: 100% Bloom", "Chapter 3"), petals.map { it.title })
        assertEquals("https://uploads.mangadex.org/data/00002001-0000-4000-8000-000000000020/1.png",
            idling { dex.getChapterPages(petals[1].url) }[0])
    }
}
