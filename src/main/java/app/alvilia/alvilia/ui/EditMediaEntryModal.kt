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
    val userId = TokenManager.getUserId()

    var isLoading by remember { mutableStateOf(true) }
    var entryDetails by remember { mutableStateOf<MediaListEntryDetails?>(null) }

    // Edit states
    var selectedStatus by remember { mutableStateOf(mediaItem.status ?: "CURRENT") }
    var progress by remember { mutableStateOf(mediaItem.progress.toString()) }
    // Volumes are not on the list item, so they start at "0" until the entry loads.
    var progressVolumes by remember { mutableStateOf("0") }
    // Score is edited as text; a missing score starts as "0.0".
    var score by remember { mutableStateOf((mediaItem.score ?: 0.0).toString()) }
    var notes by remember { mutableStateOf("") }
    var isPrivate by remember { mutableStateOf(false) }
    var hiddenFromStatusLists by remember { mutableStateOf(false) }

    var isSaving by remember { mutableStateOf(false) }
    var isMenuExpanded by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // The first value of each pair is the status code stored in selectedStatus; the second is only
    // the label, and the CURRENT label depends on the media type.
    val statusOptions = listOf(
        "CURRENT" to if (mediaType == MediaType.ANIME) "Watching" else "Reading",
        "PLANNING" to "Planning",
        "COMPLETED" to "Completed",
        "DROPPED" to "Dropped",
        "PAUSED" to "Paused"
    )

    // Keyed on Unit, so the entry is fetched once when the modal enters composition and is not
    // refetched on recomposition.
    LaunchedEffect(Unit) {
        entryDetails = AnilistRepository.getMediaListEntry(userId, mediaItem.media.id)
        // When no entry comes back, the fields keep the values seeded from the list item.
        entryDetails?.let { details ->
            selectedStatus = details.status ?: "CURRENT"
            progress = details.progress.toString()
            progressVolumes = details.progressVolumes?.toString() ?: "0"
            score = (details.score ?: 0.0).toString()
            notes = details.notes ?: ""
            isPrivate = details.`private` ?: false
            hiddenFromStatusLists = details.hiddenFromStatusLists ?: false
        }
        // Loading ends whether or not an entry was found.
        isLoading = false
    }

    Dialog(onDismissRequest = onDismiss) {
        EditMediaEntryModalContent(
            onDismiss,
            isLoading,
            mediaItem,
            mediaType,
            isSaving,
            statusOptions,
            selectedStatus,
            { newValue -> selectedStatus = newValue },
            progress,
            { newValue -> progress = newValue },
            progressVolumes,
            { newValue -> progressVolumes = newValue },
            score,
            { newValue -> score = newValue },
            notes,
            { newValue -> notes = newValue },
            isPrivate,
            { newValue -> isPrivate = newValue },
            hiddenFromStatusLists,
            { newValue -> hiddenFromStatusLists = newValue },
            scope,
            onSaved,
            isMenuExpanded,
            { newValue -> isMenuExpanded = newValue },
            entryDetails,
            showDeleteDialog,
            { newValue -> showDeleteDialog = newValue }
        )
    }

    // The confirmation is composed beside the edit Dialog, not inside it, and shows while the edit
    // Dialog is still open.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        System.out.println(mediaItem)
                        scope.launch {
                            // The delegated state is copied to a local so it can be smart-cast;
                            // with no loaded entry there is no id, and tapping Remove does
                            // nothing.
                            val details = entryDetails
                            if (details != null) {
                                val success = AnilistRepository.deleteMediaListEntry(details.id)
                                // Only a successful delete closes both dialogs; otherwise the
                                // confirmation stays open.
                                if (success) {
                                    showDeleteDialog = false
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
                TextButton(onClick = { showDeleteDialog = false }) {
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
