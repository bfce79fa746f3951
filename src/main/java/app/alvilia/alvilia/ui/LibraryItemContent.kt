/*
 * Renders one library grid cell by taking the element at the given index as a MediaListItem and
 * showing it as a card for the currently selected media type.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.alvilia.alvilia.data.MediaListItem

internal class LibraryItemContent(
    private val items: List<Any?>,
    private val selectedMediaType: MutableState<MediaType>,
    private val editingItem: MutableState<MediaListItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Fails if the element is null or not a MediaListItem.
        val item = items[index] as MediaListItem
        LibraryCard(
            item = item,
            mediaType = selectedMediaType.value,
            onClick = remember(item) { EditItemAction(item, editingItem) },
        )
    }
}
