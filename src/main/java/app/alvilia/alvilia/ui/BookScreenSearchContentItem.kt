/*
 * Holds search results and a click callback, and when invoked as a composable draws them through
 * BookShelf under the fixed title "Manga Results".
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.alvilia.alvilia.data.AnimeMedia

internal class BookScreenSearchContentItem(
    private val results: List<AnimeMedia>,
    private val onBookClick: (AnimeMedia) -> Unit
) {

    @Composable
    fun invoke(item: LazyItemScope) {
        BookShelf("Manga Results", results, onBookClick)
    }
}
