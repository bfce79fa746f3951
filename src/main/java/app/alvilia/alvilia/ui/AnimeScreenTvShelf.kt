/*
 * Shows a "TV Shows" row from a plain list fixed at construction, so new results need a new
 * instance.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.alvilia.alvilia.data.AnimeMedia

internal class AnimeScreenTvShelf(
    private val tvResults: List<AnimeMedia>,
    private val onNavigateToInfo: (AnimeMedia) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        AnimeShelf("TV Shows", tvResults, onNavigateToInfo)
    }
}
