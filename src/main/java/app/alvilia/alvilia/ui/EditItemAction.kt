/*
 * Click handler that, when invoked, puts its fixed item into the shared editing state.
 */
package app.alvilia.alvilia.ui

import androidx.compose.runtime.MutableState
import app.alvilia.alvilia.data.MediaListItem

internal class EditItemAction(
    private val item: MediaListItem,
    private val editingItem: MutableState<MediaListItem?>,
) : () -> Unit {
    override fun invoke() {
        editingItem.value = item
    }
}
