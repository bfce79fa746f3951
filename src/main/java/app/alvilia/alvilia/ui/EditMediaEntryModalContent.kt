/*
 * Renders the edit form for one media list entry as a full-height column: a header with a close
 * button, then either a loading spinner or a scrollable form above a pinned save/delete footer.
 * Every editable value lives in a MutableState holder owned by the caller, so each keystroke or
 * toggle writes straight into shared state, and the save coroutine later reads those same holders.
 * Saving launches saveMediaEntry in the supplied scope. Deleting only raises showDeleteDialog,
 * leaving the confirmation and the deletion itself to the caller.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.alvilia.alvilia.data.MediaListEntryDetails
import app.alvilia.alvilia.data.MediaListItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EditMediaEntryModalContent(
    private val onDismiss: () -> Unit,
    private val isLoading: MutableState<Boolean>,
    private val mediaItem: MediaListItem,
    private val mediaType: MediaType,
    private val showStatusDropdown: MutableState<Boolean>,
    private val statusOptions: List<Pair<String, String>>,
    private val selectedStatus: MutableState<String>,
    private val progress: MutableState<String>,
    private val progressVolumes: MutableState<String>,
    private val score: MutableState<String>,
    private val notes: MutableState<String>,
    private val isPrivate: MutableState<Boolean>,
    private val hiddenFromStatusLists: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val onSaved: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val entryDetails: MutableState<MediaListEntryDetails?>,
    private val showDeleteDialog: MutableState<Boolean>,
) {
    /**
     * The opt-in is needed because ExposedDropdownMenuBox is experimental in Material3. Declaring
     * invoke as an operator lets an instance be called like a composable function from inside
     * another composable.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(text = "Edit Entry", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                IconButton(onClick = onDismiss) {
                    ModalCloseIcon()
                }
            }
            Divider()

            // While isLoading is true, a spinner replaces both the form and the footer, so nothing
            // can be edited or saved until loading ends.
            if (isLoading.value) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                // weight(1f) gives the scrolling form whatever height is left, which keeps the
                // divider and buttons pinned at the bottom. Because padding is applied after
                // verticalScroll, the padding scrolls along with the content.
                Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Text(text = mediaItem.media.title.userPreferred(), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)

                    // The same expanded holder is read here and passed to StatusDropdown. The
                    // box's onExpandedChange writes to it when the anchor is tapped, and selection
                    // goes straight into selectedStatus.
                    ExposedDropdownMenuBox(expanded = showStatusDropdown.value, onExpandedChange = { showStatusDropdown.value = it }) {
                        StatusDropdown(options = statusOptions, selected = selectedStatus, expanded = showStatusDropdown)
                    }

                    // Input is accepted only when every character is a digit; otherwise the
                    // previous value stays and the field appears unchanged. An empty string
                    // passes, because all() on an empty string is true, so the field can be
                    // cleared. For example, "12" is accepted, while "12a", "-1" and "1.5" are
                    // rejected.
                    OutlinedTextField(value = progress.value, onValueChange = {
                        if (it.all { c -> c.isDigit() }) progress.value = it
                    }, modifier = Modifier.fillMaxWidth(), label = { ProgressLabel(mediaType) }, suffix = { ProgressSuffix(mediaType, mediaItem) })

                    // The volumes field appears only for manga and uses the same digits-only
                    // filter. For other types, progressVolumes is left as the caller set it.
                    if (mediaType == MediaType.MANGA) {
                        OutlinedTextField(value = progressVolumes.value, onValueChange = { if (it.all { c -> c.isDigit() }) progressVolumes.value = it }, modifier = Modifier.fillMaxWidth(), label = { VolumesLabel() }, suffix = { VolumesSuffix(mediaItem) })
                    }

                    // Accept an empty value or a score from 0 to 10
                    OutlinedTextField(value = score.value, onValueChange = {
                        if (it.isEmpty()) score.value = it
                        else {
                            // Text that does not parse as a number is rejected, and so is any
                            // parsed value outside 0 to 10. For example, "7.5" is kept, while "11"
                            // and "-1" are dropped and the old value remains.
                            val v = it.toDoubleOrNull()
                            if (v != null && v in 0.0..10.0) score.value = it
                        }
                    }, modifier = Modifier.fillMaxWidth(), label = { ScoreLabel() }, suffix = { ScoreSuffix() }, supportingText = { ScoreSupportingText() })

                    // Notes accept any text. The height is fixed at 120dp, and maxLines caps the
                    // number of visible lines.
                    OutlinedTextField(value = notes.value, onValueChange = { notes.value = it }, modifier = Modifier.fillMaxWidth().height(120.dp), label = { NotesLabel() }, maxLines = 5)

                    Text(text = "Privacy Options", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)

                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text(text = "Private")
                        Switch(checked = isPrivate.value, onCheckedChange = { isPrivate.value = it })
                    }

                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text(text = "Hidden from status lists")
                        Switch(checked = hiddenFromStatusLists.value, onCheckedChange = { hiddenFromStatusLists.value = it })
                    }
                }

                Divider()

                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The save runs in the caller's scope rather than the composition, and it
                    // receives the holders themselves rather than their values. The button is
                    // disabled only while isSaving is true, so the guard against repeat taps
                    // depends on that flag being set.
                    Button(onClick = {
                        scope.launch {
                            saveMediaEntry(
                                mediaItem = mediaItem,
                                mediaType = mediaType,
                                onSaved = onSaved,
                                onDismiss = onDismiss,
                                isSaving = isSaving,
                                entryDetails = entryDetails,
                                selectedStatus = selectedStatus,
                                progress = progress,
                                progressVolumes = progressVolumes,
                                score = score,
                                notes = notes,
                                isPrivate = isPrivate,
                                hiddenFromStatusLists = hiddenFromStatusLists
                            )
                        }
                    }, modifier = Modifier.fillMaxWidth(), enabled = !isSaving.value) {
                        SaveButtonContent(isSaving = isSaving)
                    }

                    // The error colour marks this as destructive. The button only sets the flag,
                    // and no data is removed here.
                    OutlinedButton(onClick = { showDeleteDialog.value = true }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)) {
                        DeleteLabel()
                    }
                }
            }
        }
    }
}
