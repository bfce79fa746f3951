/*
 * Keeps the app-wide active image board and book board as Compose state. Both start as placeholder
 * boards that return empty lists. init builds one shared ExtensionScraper from the application
 * context, creates the built-in boards that need it, and makes the first board of each list
 * active. Until init runs, availableBoards and availableBookBoards read as empty lists.
 */
package app.alvilia.alvilia.extensions

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.alvilia.alvilia.extensions.bookboards.BookBoard
import app.alvilia.alvilia.extensions.bookboards.BookEntry
import app.alvilia.alvilia.extensions.bookboards.Chapter
import app.alvilia.alvilia.extensions.bookboards.sources.MangaDex
import app.alvilia.alvilia.extensions.bookboards.sources.MangaPill
import app.alvilia.alvilia.extensions.imageboards.Gelbooru
import app.alvilia.alvilia.extensions.imageboards.Realbooru
import app.alvilia.alvilia.extensions.imageboards.Rule34
import app.alvilia.alvilia.extensions.imageboards.Safebooru
import app.alvilia.alvilia.extensions.imageboards.ZeroChan

object ExtensionManager {
    /**
     * Backed by mutableStateOf, so Compose readers recompose when another board is assigned; the
     * placeholder's getPosts returns no posts for any tags or page.
     */
    var activeBoard by mutableStateOf<ImageBoard>(object : ImageBoard {
        override val name = "Loading..."
        override val baseUrl = ""
        override val iconUrl = null
        override suspend fun getPosts(tags: String, page: Int) = emptyList<GalleryPost>()
    })

    /**
     * Null until init; the public getter turns that into an empty list instead of throwing.
     */
    private var _availableBoards: List<ImageBoard>? = null
    val availableBoards: List<ImageBoard>
        get() = _availableBoards ?: emptyList()

    var activeBookBoard by mutableStateOf<BookBoard>(object : BookBoard {
        override val name = "Loading..."
        override val baseUrl = ""
        override suspend fun search(query: String, page: Int) = emptyList<BookEntry>()
        override suspend fun getChapters(bookUrl: String) = emptyList<Chapter>()
        override suspend fun getChapterPages(chapterId: String) = emptyList<String>()
    })

    private var _availableBookBoards: List<BookBoard>? = null
    val availableBookBoards: List<BookBoard>
        get() = _availableBookBoards ?: emptyList()

    /**
     * Also acts as the init guard: once non-null, later init calls do nothing and keep the current
     * active boards.
     */
    private var scraper: ExtensionScraper? = null

    // Sets up the scraper and the built-in boards on the first call only
    fun init(context: Context) {
        if (scraper == null) {
            // The object keeps the scraper for the life of the process, so it receives the
            // application context rather than the caller's context.
            scraper = ExtensionScraper(context.applicationContext)

            _availableBoards = listOf(
                Safebooru(),
                Gelbooru(scraper!!),
                Realbooru(scraper!!),
                Rule34(scraper!!),
                ZeroChan(scraper!!)
            )
            // Safebooru is index 0 of the five boards, so it becomes the default active board.
            activeBoard = _availableBoards!![0]

            _availableBookBoards = listOf(MangaPill(scraper!!), MangaDex(scraper!!))
            // The two-element list above makes this true; the check only matters if that list ever
            // becomes empty.
            if (_availableBookBoards!!.isNotEmpty()) {
                activeBookBoard = _availableBookBoards!![0]
            }
        }
    }
}
