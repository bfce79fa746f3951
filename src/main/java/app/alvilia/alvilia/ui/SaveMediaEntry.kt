/*
 * Turns the edit form's text and toggle state into typed values, sends them to the repository as
 * one save, and on success calls onSaved, then onDismiss. isSaving is set to true around the
 * request so the button can show progress. A failed save leaves the modal open.
 */
package app.alvilia.alvilia.ui

import androidx.compose.runtime.MutableState

import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.MediaListEntryDetails
import app.alvilia.alvilia.data.MediaListItem

internal suspend fun saveMediaEntry(
    mediaItem: MediaListItem,
    mediaType: MediaType,
    onSaved: () -> Unit,
    onDismiss: () -> Unit,
    isSaving: MutableState<Boolean>,
    entryDetails: MutableState<MediaListEntryDetails?>,
    selectedStatus: MutableState<String>,
    progress: MutableState<String>,
    progressVolumes: MutableState<String>,
    score: MutableState<String>,
    notes: MutableState<String>,
    isPrivate: MutableState<Boolean>,
    hiddenFromStatusLists: MutableState<Boolean>,
) {
    isSaving.value = true
    
    // When no entry is loaded this id is null and is passed to the repository as it is.
    val entryId = entryDetails.value?.id
    val mediaId = mediaItem.media.id
    val status = selectedStatus.value
    // Text that does not parse becomes null: "12" gives 12, while "" or "1.5" give null. Volumes
    // are read only for manga, and score accepts decimals such as "7.5".
    val progressValue = progress.value.toIntOrNull()
    val progressVolumesValue = if (mediaType == MediaType.MANGA) progressVolumes.value.toIntOrNull() else null
    val scoreValue = score.value.toDoubleOrNull()
    val notesValue = notes.value.takeIf { it.isNotEmpty() }
    
    val success = AnilistRepository.saveMediaListEntry(
        id = entryId,
        mediaId = mediaId,
        status = status,
        progress = progressValue,
        progressVolumes = progressVolumesValue,
        score = scoreValue,
        notes = notesValue,
        isPrivate = isPrivate.value,
        hiddenFromStatusLists = hiddenFromStatusLists.value
    )
    
    // This reset runs only when the repository call returns normally; if it throws, isSaving stays
    // true.
    isSaving.value = false
    if (success) {
        onSaved()
        onDismiss()
    }
}
