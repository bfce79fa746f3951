/*
 * Shows a dialog for editing one anime or manga list entry. Edit states are first seeded from the
 * passed list item, then overwritten once a coroutine has fetched the stored entry. The dialog
 * body receives the MutableState holders themselves, so it reads and writes the same values this
 * function keeps. A separate confirmation dialog deletes the loaded entry by its id and, on
 * success, reports through onSaved and onDismiss.
 */
package app.alvilia.alvilia.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.window.Dialog
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.MediaListEntryDetails
import app.alvilia.alvilia.data.MediaListItem
import app.alvilia.alvilia.data.TokenManager
import kotlinx.coroutines.launch

@Composable
fun EditMediaEntryModal(
    mediaItem: MediaListItem,
    mediaType: MediaType,
    onDismiss: () -> Unit,
    onSaved: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Read on every recomposition, but only the value from the first composition reaches the
    // fetch, since the effect below runs once.
    val userId = TokenManager.getUserId()

    val isLoading = remember { mutableStateOf(true) }
    val entryDetails = remember { mutableStateOf<MediaListEntryDetails?>(null) }

    // Edit states
    val selectedStatus = remember { mutableStateOf(mediaItem.status ?: "CURRENT") }
    val progress = remember { mutableStateOf(mediaItem.progress.toString()) }
    // Volumes start at "0" because the list item gives no volume count; the fetched entry replaces
    // this value.
    val progressVolumes = remember { mutableStateOf("0") }
    // Held as text: a score of 7.5 becomes "7.5", and a missing score becomes "0.0".
    val score = remember { mutableStateOf((mediaItem.score ?: 0.0).toString()) }
    val notes = remember { mutableStateOf("") }
    val isPrivate = remember { mutableStateOf(false) }
    val hiddenFromStatusLists = remember { mutableStateOf(false) }

    val isSaving = remember { mutableStateOf(false) }
    val showStatusDropdown = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // Pairs each API status value with its label; only CURRENT changes its label by media type,
    // for example "Reading" for manga.
    val statusOptions = listOf(
        "CURRENT" to if (mediaType == MediaType.ANIME) "Watching" else "Reading",
        "PLANNING" to "Planning",
        "COMPLETED" to "Completed",
        "DROPPED" to "Dropped",
        "PAUSED" to "Paused"
    )

    // With a Unit key the load runs once, when the composable enters composition. Later
    // recompositions do not restart it.
    LaunchedEffect(Unit) {
        entryDetails.value = AnilistRepository.getMediaListEntry(userId, mediaItem.media.id)
        // If the lookup returns null, this block is skipped and the values seeded from the list
        // item stay.
        entryDetails.value?.let { details ->
            selectedStatus.value = details.status ?: "CURRENT"
            progress.value = details.progress.toString()
            progressVolumes.value = details.progressVolumes?.toString() ?: "0"
            score.value = (details.score ?: 0.0).toString()
            notes.value = details.notes ?: ""
            // Backticks are needed because private is a Kotlin keyword.
            isPrivate.value = details.`private` ?: false
            hiddenFromStatusLists.value = details.hiddenFromStatusLists ?: false
        }
        // Cleared whether or not an entry was found, so loading ends even when nothing is fetched.
        isLoading.value = false
    }

    Dialog(onDismissRequest = onDismiss) {
        // Arguments are positional, so their order must match the surface's parameter list.
        EditMediaEntrySurface(
            onDismiss,
            isLoading,
            mediaItem,
            mediaType,
            showStatusDropdown,
            statusOptions,
            selectedStatus,
            progress,
            progressVolumes,
            score,
            notes,
            isPrivate,
            hiddenFromStatusLists,
            scope,
            onSaved,
            isSaving,
            entryDetails,
            showDeleteDialog
        )
    }

    // Composed beside the edit dialog, not inside it, so the confirmation opens as its own window
    // over it.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        System.out.println(mediaItem)
                        scope.launch {
                            // The state's value is copied to a local so it can be smart-cast;
                            // with no loaded entry there is no id, and tapping Remove does
                            // nothing.
                            val details = entryDetails.value
                            if (details != null) {
                                val success = AnilistRepository.deleteMediaListEntry(details.id)
                                // On failure the confirmation stays open and nothing else changes.
                                if (success) {
                                    showDeleteDialog.value = false
                                    // onSaved runs before onDismiss, so the caller learns of the
                                    // removal before the dialog closes.
                                    onSaved()
                                    onDismiss()
                                }
                            }
                        }
                    },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error
                    )
                ) {
                    Text("Remove")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog.value = false }) {
                    Text("Cancel")
                }
            },
            title = {
                Text("Remove from List")
            },
            text = {
                Text(
                    "Are you sure you want to remove this ${if (mediaType == MediaType.ANIME) "anime" else "manga"} from your list?"
                )
            }
        )
    }
}
