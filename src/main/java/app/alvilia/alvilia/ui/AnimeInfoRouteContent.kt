/*
 * Shows the anime info screen for a route and, when an episode is picked, resolves a video URL
 * through AnimetsuProvider before opening the player. Content passes the screen two callbacks:
 * back pops the stack, and episode selection starts launchEpisodeLoad. That load searches, takes
 * the first show, finds the episode by number, takes the first source of the "zaza" server, then
 * navigates on the main thread.
 */
package app.alvilia.alvilia.ui

import android.net.Uri
import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.alvilia.alvilia.data.AnimeMedia
import app.alvilia.alvilia.extensions.animeboards.sources.AnimetsuProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

internal class AnimeInfoRouteContent(
    private val scope: CoroutineScope,
    private val navController: NavHostController,
) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Without an animeId argument, nothing is drawn for this route.
        val animeId = backStackEntry.arguments?.getInt("animeId") ?: return

        AnimeInfoScreen(
            animeId,
            { navController.popBackStack() },
            { epNum, isDub, selectedAnime ->
                launchEpisodeLoad(scope, navController, epNum, isDub, selectedAnime)
            }
        )
    }

    private fun launchEpisodeLoad(
        scope: CoroutineScope,
        navController: NavHostController,
        epNum: Int,
        isDub: Boolean,
        selectedAnime: AnimeMedia
    ) {
        // Network calls run off the main thread, and the coroutine's lifetime follows the injected
        // scope rather than the screen.
        scope.launch(Dispatchers.IO) {
            try {
                val provider = AnimetsuProvider(OkHttpClient())
                val searchResults = provider.search(selectedAnime, selectedAnime.title.userPreferred(), isDub)
                // Only the first search hit is used. An empty result here, like a missing episode
                // or source below, ends the coroutine with no navigation and no message.
                val show = searchResults.firstOrNull() ?: return@launch
                val episodes = provider.findEpisodes(show.id)
                val episode = episodes.find { it.number == epNum } ?: return@launch
                val source = provider.findEpisodeServer(episode, "zaza")?.videoSources?.firstOrNull()
                    ?: return@launch

                // Encoded so the URL travels as a single route argument. Navigation decodes it
                // for VideoPlayerRouteContent.
                val encodedUrl = Uri.encode(source.url)

                // Navigation has to run on the main thread, so the result is switched back from
                // IO.
                withContext(Dispatchers.Main) {
                    navigateToVideoPlayer(navController, encodedUrl, isDub, epNum, selectedAnime)
                }
            } catch (e: Exception) {
                // Failures are only logged, so the user stays on the info screen.
                Log.e("AnimeInfo", "Error: ${e.message}")
            }
        }
    }
}
