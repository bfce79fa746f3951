/*
 * A lazy-list item that shows the continue-reading entries as a shelf titled "Continue Reading"
 * and passes each book click to the given callback.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.alvilia.alvilia.data.AnimeMedia
import app.alvilia.alvilia.data.MediaListItem

private class MainShelfContinueReadingItem(
    private val continueReading: List<MediaListItem>,
    private val onBookClick: (AnimeMedia) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke() {
        BookShelf("Continue Reading", continueReading, onBookClick)
    }
}
