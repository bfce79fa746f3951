/*
 * Shows the topTVList state as the "Top TV Series" row via AnimeShelf.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.alvilia.alvilia.data.AnimeMedia

internal class AnimeScreenTopTvShelf(
    private val onNavigateToInfo: (AnimeMedia) -> Unit,
    private val topTVList: MutableState<List<AnimeMedia>>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading value here redraws the row once the list is filled.
        AnimeShelf("Top TV Series", topTVList.value, onNavigateToInfo)
    }
}
