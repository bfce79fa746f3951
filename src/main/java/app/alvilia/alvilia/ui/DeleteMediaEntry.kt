/*
 * Deletes the loaded list entry through the repository and, only on success, closes the delete
 * dialog and calls onSaved, then onDismiss.
 */
package app.alvilia.alvilia.ui

import androidx.compose.runtime.MutableState

import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.MediaListEntryDetails

private suspend fun deleteMediaEntry(
    onSaved: () -> Unit,
    onDismiss: () -> Unit,
    entryDetails: MutableState<MediaListEntryDetails?>,
    showDeleteDialog: MutableState<Boolean>,
) {
    // Without a loaded entry id no request is made and the dialog stays open.
    val entryId = entryDetails.value?.id ?: return
    val success = AnilistRepository.deleteMediaListEntry(entryId)
    if (success) {
        showDeleteDialog.value = false
        onSaved()
        onDismiss()
    }
}
