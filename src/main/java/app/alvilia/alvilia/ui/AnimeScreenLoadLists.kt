/*
 * Fills the four anime shelf states from AnilistRepository, awaiting each request before the next
 * and skipping any list that already holds items.
 */
package app.alvilia.alvilia.ui

import androidx.compose.runtime.MutableState

import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.AnimeMedia

// Fetches only the lists that have not been loaded yet.
internal suspend fun loadAnimeLists(
    trendingList: MutableState<List<AnimeMedia>>,
    popularList: MutableState<List<AnimeMedia>>,
    topMoviesList: MutableState<List<AnimeMedia>>,
    topTVList: MutableState<List<AnimeMedia>>
) {
    // An empty list counts as not loaded, so a fetch that returned an empty list is requested
    // again on the next call.
    if (trendingList.value.isEmpty()) {
        trendingList.value = AnilistRepository.getTrending()
    }
    if (popularList.value.isEmpty()) {
        popularList.value = AnilistRepository.getPopular()
    }
    if (topMoviesList.value.isEmpty()) {
        topMoviesList.value = AnilistRepository.getTopMovies()
    }
    if (topTVList.value.isEmpty()) {
        topTVList.value = AnilistRepository.getTopTV()
    }
}
