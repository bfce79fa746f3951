/*
 * Exercises the provider's search, episode list and server lookup against served pages. Provider
 * ids take the form media id, slash, then sub or dub. A server answer carries the server's name
 * and its video sources, each with a type and a list of subtitle tracks.
 */
package app.alvilia.alvilia.extensions

import app.alvilia.alvilia.data.AnimeCover
import app.alvilia.alvilia.data.AnimeMedia
import app.alvilia.alvilia.data.AnimeTitle
import app.alvilia.alvilia.extensions.animeboards.sources.AnimetsuProvider
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnimetsuProviderTest {
    private val provider = AnimetsuProvider(OkHttpClient())
    /**
     * Only the id, titles, TV format, FINISHED status and 12 episodes are set; every other field
     * is null.
     */
    private val media = AnimeMedia(1001, AnimeTitle("Starlight Voyage", "Starlight Voyage", null, "Starlight Voyage"),
        AnimeCover(null, null, null, null), null, null, null, "TV", "FINISHED", null, null, 12, null, null, null, null)

    @Test fun searchKeepsCloseTitlesAcrossPagesAndStopsAtAnExactOne() = runBlocking {
        // "Starlight" finds Academy and Voyage on page 1, Voyage 2 on page 2
        assertEquals(listOf("1001/sub", "1902/sub"), provider.search(media, "Starlight Voyag", false).map { it.id })
        // With dub true and an exact title, the result holds only the dub id.
        assertEquals(listOf("1001/dub"), provider.search(media, "Starlight Voyage", true).map { it.id })
    }

    @Test fun findsEpisodesServersAndKeepsOnlyTextTracks() = runBlocking {
        val episodes = provider.findEpisodes("1001/dub")
        assertEquals((1..12).toList(), episodes.map { it.number })
        // episodes[2] is episode 3. The name "default" comes back as the server named zaza.
        val dub = provider.findEpisodeServer(episodes[2], "default")!!
        assertEquals("zaza", dub.server)
        assertEquals(listOf("https://cdn.animetsu.net/v/1001/3/dub/1080p.mp4" to "mp4", "https://cdn.animetsu.net/v/1001/3/dub/720p.mp4" to "mp4"),
            dub.videoSources.map { it.url to it.type })
        // The dub source has no subtitle tracks. The sub source below keeps English and then
        // Español.
        assertEquals(emptyList<Any>(), dub.videoSources[0].subtitles)
        val sub = provider.findEpisodeServer(provider.findEpisodes("1001/sub")[2], "pahe")!!
        assertEquals(listOf("English", "Español"), sub.videoSources[0].subtitles.map { it.language })
        // An unknown server name gives null, not an exception.
        assertNull(provider.findEpisodeServer(episodes[2], "bato"))
        // Crimson Blade Chronicles has no dub
        assertNull(provider.findEpisodeServer(provider.findEpisodes("1002/dub")[0], "default"))
    }
}
