/*
 * Wraps the edit-entry modal content in a rounded Surface that spans the full width and nine
 * tenths of the available height. Every state holder and callback is passed down by reference, so
 * the caller keeps ownership of the MutableState objects and any write made further down lands in
 * the caller's own state. The surface itself holds no state and only supplies the shape, colour
 * and size.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.alvilia.alvilia.data.MediaListEntryDetails
import app.alvilia.alvilia.data.MediaListItem

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun EditMediaEntrySurface(
    onDismiss: () -> Unit,
    isLoading: MutableState<Boolean>,
    mediaItem: MediaListItem,
    mediaType: MediaType,
    showStatusDropdown: MutableState<Boolean>,
    statusOptions: List<Pair<String, String>>,
    selectedStatus: MutableState<String>,
    progress: MutableState<String>,
    progressVolumes: MutableState<String>,
    score: MutableState<String>,
    notes: MutableState<String>,
    isPrivate: MutableState<Boolean>,
    hiddenFromStatusLists: MutableState<Boolean>,
    scope: CoroutineScope,
    onSaved: () -> Unit,
    isSaving: MutableState<Boolean>,
    entryDetails: MutableState<MediaListEntryDetails?>,
    showDeleteDialog: MutableState<Boolean>,
) {
    // With fillMaxHeight(0.9f), an 800dp-tall container gives a 720dp surface and leaves 80dp
    // uncovered.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.9f),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface
    ) {
        // The value returned by EditMediaEntryModalContent is invoked at once through the trailing
        // (), so what it returns is drawn directly inside this Surface's content slot.
        EditMediaEntryModalContent(
            onDismiss = onDismiss,
            isLoading = isLoading,
            mediaItem = mediaItem,
            mediaType = mediaType,
            showStatusDropdown = showStatusDropdown,
            statusOptions = statusOptions,
            selectedStatus = selectedStatus,
            progress = progress,
            progressVolumes = progressVolumes,
            score = score,
            notes = notes,
            isPrivate = isPrivate,
            hiddenFromStatusLists = hiddenFromStatusLists,
            scope = scope,
            onSaved = onSaved,
            isSaving = isSaving,
            entryDetails = entryDetails,
            showDeleteDialog = showDeleteDialog,
        )()
    }
}
