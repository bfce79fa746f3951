/*
 * Puts the viewer's avatar and continue-reading list into the given states. If no viewer comes
 * back, it returns before either state is touched. Entries in NOVEL format are dropped from the
 * list.
 */
package app.alvilia.alvilia.ui

import androidx.compose.runtime.MutableState
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.MediaListItem

private suspend fun loadContinueReading(
    userAvatar: MutableState<String?>,
    continueReadingList: MutableState<List<MediaListItem>>,
) {
    val profile = AnilistRepository.getViewer() ?: return
    userAvatar.value = profile.avatar.large
    continueReadingList.value = AnilistRepository.getContinueReading().filter { it.media.format != "NOVEL" }
}
