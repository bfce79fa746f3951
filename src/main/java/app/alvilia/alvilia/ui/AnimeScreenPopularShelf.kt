/*
 * Shows the popularList state as the "New Releases" row via AnimeShelf.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.alvilia.alvilia.data.AnimeMedia

internal class AnimeScreenPopularShelf(
    private val onNavigateToInfo: (AnimeMedia) -> Unit,
    private val popularList: MutableState<List<AnimeMedia>>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading value in composition redraws this row when loadAnimeLists fills the list.
        AnimeShelf("New Releases", popularList.value, onNavigateToInfo)
    }
}
