/*
 * Shows a "Movies" row from a plain list fixed at construction, so showing new results takes a new
 * instance.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.alvilia.alvilia.data.AnimeMedia

internal class AnimeScreenMovieShelf(
    private val movieResults: List<AnimeMedia>,
    private val onNavigateToInfo: (AnimeMedia) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        AnimeShelf("Movies", movieResults, onNavigateToInfo)
    }
}
