/*
 * Draws one shelf entry by its index. The entry is unwrapped to its media, list entries also pass
 * their progress, and BookCard gets 150 dp and a click that reports that media. Any other item
 * type, null included, fails the cast.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.alvilia.alvilia.data.AnimeMedia
import app.alvilia.alvilia.data.MediaListItem

private class BookShelfItemContent(
    private val items: List<Any?>,
    private val onBookClick: (AnimeMedia) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // Shelves hold either list entries (with reading progress) or plain media
        val media = when (item) {
            is MediaListItem -> item.media
            else -> item as AnimeMedia
        }
        // This is null for plain media.
        val progress = (item as? MediaListItem)?.progress
        BookCard(media, 150.dp, progress) { onBookClick(media) }
    }
}
