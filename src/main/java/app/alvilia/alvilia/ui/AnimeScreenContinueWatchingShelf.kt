/*
 * Shows the continueWatchingList state as the "Continue Watching" row by passing it and the
 * navigation callback to AnimeShelf.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.alvilia.alvilia.data.AnimeMedia
import app.alvilia.alvilia.data.MediaListItem

internal class AnimeScreenContinueWatchingShelf(
    private val onNavigateToInfo: (AnimeMedia) -> Unit,
    private val continueWatchingList: MutableState<List<MediaListItem>>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading value here redraws the row once the list is filled.
        AnimeShelf("Continue Watching", continueWatchingList.value, onNavigateToInfo)
    }
}
