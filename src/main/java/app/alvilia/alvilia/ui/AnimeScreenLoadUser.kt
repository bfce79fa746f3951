/*
 * Fetches the viewer and, only if one is returned, fills the avatar and continue-watching states.
 */
package app.alvilia.alvilia.ui

import androidx.compose.runtime.MutableState

import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.MediaListItem

internal suspend fun loadUserAndContinueWatching(
    userAvatar: MutableState<String?>,
    continueWatchingList: MutableState<List<MediaListItem>>
) {
    val viewer = AnilistRepository.getViewer()
    // On null, both states keep their earlier values.
    if (viewer != null) {
        userAvatar.value = viewer.avatar.large
        continueWatchingList.value = AnilistRepository.getContinueWatching()
    }
}
