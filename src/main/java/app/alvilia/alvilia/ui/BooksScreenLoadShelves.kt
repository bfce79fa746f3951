/*
 * Fills the three shelf states one request after another, each only while its list is empty. A
 * list already loaded is kept, and an empty result is fetched again on the next call.
 */
package app.alvilia.alvilia.ui

import androidx.compose.runtime.MutableState
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.AnimeMedia

private suspend fun loadShelves(
    trendingList: MutableState<List<AnimeMedia>>,
    newMangaList: MutableState<List<AnimeMedia>>,
    topManhwaList: MutableState<List<AnimeMedia>>,
) {
    if (trendingList.value.isEmpty()) trendingList.value = AnilistRepository.getTrendingManga()
    if (newMangaList.value.isEmpty()) newMangaList.value = AnilistRepository.getNewManga()
    if (topManhwaList.value.isEmpty()) topManhwaList.value = AnilistRepository.getTopManhwa()
}
