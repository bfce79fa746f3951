/*
 * Shows the trendingList state as the "Top Airing" row via AnimeShelf.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.alvilia.alvilia.data.AnimeMedia

internal class AnimeScreenTrendingShelf(
    private val onNavigateToInfo: (AnimeMedia) -> Unit,
    private val trendingList: MutableState<List<AnimeMedia>>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading value here makes this row update when the list is replaced.
        AnimeShelf("Top Airing", trendingList.value, onNavigateToInfo)
    }
}
