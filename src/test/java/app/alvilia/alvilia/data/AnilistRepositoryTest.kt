/*
 * Checks the repository singleton against a served GraphQL data set. It covers the browse and
 * search lists with their filtering and order, details and the weekly airing schedule, signed-in
 * lists and paged libraries, switching viewers, and creating, updating and deleting list entries
 * under the progress rules. Every test starts from an initialized repository, an empty response
 * cache and no token. Request counts are read back from the served endpoint, which tells a cached
 * answer from a new request.
 */
package app.alvilia.alvilia.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.alvilia.alvilia.data.AnilistRepository.MediaType.ANIME
import app.alvilia.alvilia.data.AnilistRepository.MediaType.MANGA
import java.net.URL
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Runs against the AniList stand-in (stubs/AnilistStandIn.kt) and its data set, stubs/data/anilist.json. */
@RunWith(RobolectricTestRunner::class)
class AnilistRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val repo = AnilistRepository

    /**
     * A plain GET on the GraphQL endpoint answers with a number as text. Reading it before and
     * after a call gives the count of requests the call made.
     */
    private fun served() = URL("https://graphql.anilist.co/").readText().toInt()
    /**
     * The !! turns a null list, meaning a failed load, into a test error instead of an empty
     * comparison.
     */
    private fun ids(list: List<AnimeMedia>?) = list!!.map { it.id }
    /**
     * Saving the token and then fetching the viewer is what stores the user id and avatar that
     * later checks read from TokenManager.
     */
    private fun signIn(token: String) = runBlocking { TokenManager.saveToken(token); repo.getViewer() }

    /**
     * Runs before each test. Because the repository is one shared object, init comes first, then
     * the cache and the token are emptied, so no test sees another test's cached answers or
     * viewer.
     */
    @Before fun fresh() = runBlocking<Unit> {
        repo.init(context)
        GraphQLCache(context).clear()
        TokenManager.clear()
    }

    @Test fun browseListsAndSearchesFilterAndSortAndAreCached() = runBlocking<Unit> {
        val trending = repo.getTrending()!!
        assertEquals(listOf(1002, 1006, 1005), ids(trending).take(3))
        assertEquals(13, trending.size) // the adult anime 1012 and the adult filler are left out
        assertEquals(listOf(1006, 1005, 1008, 1014, 1002), ids(repo.getPopular()))
        // The popular list keeps nextAiringEpisode. Here its last entry airs episode 8 next.
        assertEquals(8, repo.getPopular()!!.last().nextAiringEpisode!!.episode)
        assertEquals(listOf(1003, 1009, 1007, 1013), ids(repo.getTopMovies()))
        assertEquals(listOf(1001, 1002, 1004), ids(repo.getTopTV()).take(3))
        assertEquals(listOf("TV", "MOVIE"), repo.search("star")!!.map { it.format })
        assertEquals("Utsuro no Oukan", repo.search("hollow")!!.single().title.userPreferred())
        assertEquals(listOf(2005, 2001, 2002, 2004, 2003, 2007, 2006), ids(repo.getTrendingManga()))
        assertEquals(listOf(2007, 2005, 2001, 2004), ids(repo.getNewManga()))
        assertEquals(listOf(2002, 2005), ids(repo.getTopManhwa()))
        assertEquals(listOf(2007, 2004), ids(repo.searchBooks("moon")))

        // The second getTrending below must be answered from the cache, so the served count must
        // not move.
        val before = served()
        assertEquals(ids(trending), ids(repo.getTrending()))
        assertEquals(before, served())
    }

    @Test fun detailsAndWeeklySchedule() = runBlocking<Unit> {
        val anime = repo.getAnimeInfo(1001)!!
        assertEquals("Starlight Voyage", anime.title.english)
        assertTrue(anime.description!!.contains("<i>Rei Amano</i>") && anime.bannerImage != null)
        assertEquals("Yui Tanaka", anime.characters!!.edges!![0].voiceActors!![0].name!!.full)
        // A manga id gives null from the anime lookup rather than a manga record.
        assertNull(repo.getAnimeInfo(2001))
        val manga = repo.getMangaInfo(2003)!!
        assertEquals(listOf(40, 5), listOf(manga.chapters, manga.volumes))
        assertEquals("Takeshi Umino", manga.staff!!.nodes!![0].name.full)

        // Epoch seconds. The window spans 7 × 86,400 = 604,800 seconds.
        val now = System.currentTimeMillis() / 1000
        val week = repo.getWeeklySchedule(now, now + 7 * 86400)
        assertEquals(listOf(9006, 9002, 9005, 9007, 9008), week.map { it.id }.take(5))
        assertEquals(65, week.size) // and 60 filler airings: two pages of the service's 50
        assertEquals(listOf(10, 8), week.take(2).map { it.episode })
    }

    @Test fun signedInListsAndLibraryPages() = runBlocking<Unit> {
        assertEquals(0, repo.getUserLibrary().size) // no user yet: no request
        assertEquals("Aiko", signIn("token-aiko")!!.name)
        assertEquals(501, TokenManager.getUserId())
        assertTrue(TokenManager.getAvatar()!!.startsWith("https://s4.anilist.co/"))
        assertEquals(listOf(7, 5), repo.getContinueWatching().map { it.progress })
        assertEquals(listOf(2001, 2002, 2004), repo.getContinueReading().map { it.media.id })
        assertEquals(listOf(30, 45, 3), repo.getUserMangaList().map { it.progress })

        val before = served()
        // At 50 a page, the 528 entries take ceil(528 / 50) = 11 requests: ten full pages and one
        // page of 28.
        val library = repo.getUserLibrary()
        assertEquals(before + 11, served()) // 50 a page
        assertEquals(528, library.size)
        assertEquals(1002, library.first().media.id)
        assertEquals(6, library.map { it.status }.toSet().size)
        assertEquals(7, repo.getUserMangaLibrary().size)
    }

    @Test fun signingOutAndInAgainStoresEachViewer() = runBlocking<Unit> {
        signIn("token-aiko")
        // The first round signs the viewer who is already signed in (501) out and back in. The
        // second round switches to 502, whose one current entry is at progress 3.
        for ((token, user, watching) in listOf(Triple("token-aiko", 501, listOf(7, 5)), Triple("token-ben", 502, listOf(3)))) {
            TokenManager.clear() // sign-out
            assertEquals(user, signIn(token)!!.id)
            assertEquals(user, TokenManager.getUserId())
            assertEquals(watching, repo.getContinueWatching().map { it.progress })
        }
    }

    @Test fun entriesRoundTripAndProgressRules() = runBlocking<Unit> {
        assertEquals(502, signIn("token-ben")!!.id)
        // A null entry id with a media id creates a new entry. The call returns true on success.
        assertTrue(repo.saveMediaListEntry(null, 1009, "PLANNING", 0, null, 7.5, "Someday", true, false))
        val saved = repo.getMediaListEntry(502, 1009)!!
        assertEquals(listOf("PLANNING", 7.5, "Someday", true), listOf(saved.status, saved.score, saved.notes, saved.private))
        // With forceRefresh the new entry shows up, listed first.
        assertEquals(1009, repo.getUserLibrary(forceRefresh = true).first().media.id)
        // An entry id with every other field null changes only the status. The next check shows
        // the notes are kept.
        repo.saveMediaListEntry(saved.id, null, "PAUSED", null, null, null, null, null, null)
        assertEquals(listOf("PAUSED", "Someday"), repo.getMediaListEntry(502, 1009)!!.let { listOf(it.status, it.notes) })
        assertTrue(repo.deleteMediaListEntry(saved.id))
        assertNull(repo.getMediaListEntry(502, 1009))

        // Today's local date as year, month and day, compared below with the start and completion
        // dates that incrementProgress sets.
        val today = LocalDate.now().let { DateInfo(it.year, it.monthValue, it.dayOfMonth) }
        repo.incrementProgress(2006, 1, MANGA)
        repo.incrementProgress(2006, 0, MANGA) // never backwards
        val started = repo.getMediaListEntry(502, 2006)!!
        // The first save, at progress 1, creates the entry as CURRENT with today as its start
        // date.
        assertEquals(listOf("CURRENT", 1, today), listOf(started.status, started.progress, started.startedAt))
        repo.incrementProgress(2006, 25, MANGA) // the 25th of 25 chapters
        repo.incrementProgress(2006, 26, MANGA) // a completed entry is left alone
        val done = repo.getMediaListEntry(502, 2006)!!
        // Reaching the last chapter (25 of 25) makes the entry COMPLETED and sets completedAt. The
        // start date stays as it was.
        assertEquals(listOf("COMPLETED", 25, today, today), listOf(done.status, done.progress, done.startedAt, done.completedAt))
        repo.deleteMediaListEntry(done.id)

        repo.incrementProgress(1004, 5, ANIME) // a first save past 1 sets no start date
        val jumped = repo.getMediaListEntry(502, 1004)!!
        assertEquals(listOf("CURRENT", 5, null), listOf(jumped.status, jumped.progress, jumped.startedAt))
        repo.deleteMediaListEntry(jumped.id)
    }
}
