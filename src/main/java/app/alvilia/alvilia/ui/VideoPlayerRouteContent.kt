/*
 * Shows the video player for a route and reloads the stream when the user switches between sub and
 * dub. Content reads the route arguments, falling back to empty or zero values. It keeps the
 * playing URL in remembered state. The toggle callback runs launchSourceLoad, which finds the
 * episode by number and writes the first "zaza" source URL into that state, so the screen
 * recomposes with it.
 */
package app.alvilia.alvilia.ui

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.alvilia.alvilia.extensions.animeboards.sources.AnimetsuProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

internal class VideoPlayerRouteContent(
    private val scope: CoroutineScope,
    private val navController: NavHostController,
) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        val urlStr = backStackEntry.arguments?.getString("url") ?: ""
        val isDub  = backStackEntry.arguments?.getBoolean("isDub") ?: false
        val epNum  = backStackEntry.arguments?.getInt("epNum") ?: 0
        val animeId = backStackEntry.arguments?.getString("animeId") ?: ""
        // remember keeps a reloaded URL across recompositions, so it is not reset to the route's
        // original URL.
        val currentUrl = remember { mutableStateOf(urlStr) }

        VideoPlayerScreen(
            animeId,
            epNum,
            currentUrl.value,
            isDub,
            { newIsDub ->
                launchSourceLoad(scope, animeId, epNum, currentUrl, newIsDub)
            },
            { navController.popBackStack() }
        )
    }

    private fun launchSourceLoad(
        scope: CoroutineScope,
        animeId: String,
        epNum: Int,
        currentUrl: MutableState<String>,
        newIsDub: Boolean
    ) {
        scope.launch(Dispatchers.IO) {
            try {
                val provider = AnimetsuProvider(OkHttpClient())
                // The episode lookup id joins animeId and the track; for example, animeId "123"
                // with newIsDub true queries "123/dub".
                val episodes = provider.findEpisodes("$animeId/${if (newIsDub) "dub" else "sub"}")
                val episode = episodes.find { it.number == epNum } ?: return@launch
                val response = provider.findEpisodeServer(episode, "zaza")
                // A missing episode, server or source leaves the current URL playing unchanged.
                val newUrl = response?.videoSources?.firstOrNull()?.url ?: return@launch
                currentUrl.value = newUrl
            } catch (e: Exception) {
                Log.e("Animetsu", "Toggle failed: ${e.message}")
            }
        }
    }
}
