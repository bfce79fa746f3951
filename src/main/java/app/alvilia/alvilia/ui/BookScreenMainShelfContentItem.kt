/*
 * Holds a media list and click callback, and when invoked as a composable draws them through
 * BookShelf under the fixed title "Top Manhwa".
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.alvilia.alvilia.data.AnimeMedia

internal class BookScreenMainShelfContentItem(
    private val topManhwa: List<AnimeMedia>,
    private val onBookClick: (AnimeMedia) -> Unit
) {

    @Composable
    fun invoke(item: LazyItemScope) {
        BookShelf("Top Manhwa", topManhwa, onBookClick)
    }
}
