/*
 * A lazy-list item that shows the given media as a shelf titled "Trending Now" and passes book
 * clicks to the callback.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.alvilia.alvilia.data.AnimeMedia

private class MainShelfTrendingItem(
    private val trending: List<AnimeMedia>,
    private val onBookClick: (AnimeMedia) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        BookShelf("Trending Now", trending, onBookClick)
    }
}
