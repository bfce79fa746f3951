/*
 * Opens the video player for one episode, with its URL, dub flag, episode number and anime id in
 * the route.
 */
package app.alvilia.alvilia.ui

import androidx.navigation.NavHostController
import app.alvilia.alvilia.data.AnimeMedia

fun navigateToVideoPlayer(
    navController: NavHostController,
    encodedUrl: String,
    isDubSelected: Boolean,
    epNum: Int,
    selectedAnime: AnimeMedia
) {
    // The URL is inserted as given, so it must already be encoded to stay a single path segment.
    navController.navigate("video_player/$encodedUrl/$isDubSelected/$epNum/${selectedAnime.id}")
}
