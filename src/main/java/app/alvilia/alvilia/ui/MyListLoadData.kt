/*
 * Reloads the anime and manga lists with a forced refresh, then drops any item that was open for
 * editing.
 */
package app.alvilia.alvilia.ui

import androidx.compose.runtime.MutableState

import app.alvilia.alvilia.data.MediaListItem

private suspend fun loadMyListData(
	isLoggedIn: Boolean,
	isLoading: MutableState<Boolean>,
	animeItems: MutableState<List<MediaListItem>>,
	mangaItems: MutableState<List<MediaListItem>>,
	editingItem: MutableState<MediaListItem?>,
) {
	// Because the call is awaited, editingItem is cleared only after loadData returns.
	loadData(
		isLoggedIn = isLoggedIn,
		isLoading = isLoading,
		animeItems = animeItems,
		mangaItems = mangaItems,
		forceRefresh = true,
	)
	// Clear the item being edited
	editingItem.value = null
}
