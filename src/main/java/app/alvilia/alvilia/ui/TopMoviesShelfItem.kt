/*
 * Renders a "Top Movies" shelf inside a lazy item. Because topMoviesList.value is read during
 * composition, assigning a new list recomposes the shelf.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.alvilia.alvilia.data.AnimeMedia

class TopMoviesShelfItem(
    private val onNavigateToInfo: (AnimeMedia) -> Unit,
    private val topMoviesList: MutableState<List<AnimeMedia>>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AnimeShelf("Top Movies", topMoviesList.value, onNavigateToInfo)
    }
}
