/*
 * Starts the first load by calling loadData with forceRefresh set to true, passing the login flag,
 * the loading state and both list states unchanged.
 */
package app.alvilia.alvilia.ui

import androidx.compose.runtime.MutableState
import app.alvilia.alvilia.data.MediaListItem

internal suspend fun loadInitialData(
    isLoggedIn: Boolean,
    isLoading: MutableState<Boolean>,
    animeItems: MutableState<List<MediaListItem>>,
    mangaItems: MutableState<List<MediaListItem>>,
) {
    loadData(isLoggedIn, isLoading, animeItems, mangaItems, forceRefresh = true)
}
