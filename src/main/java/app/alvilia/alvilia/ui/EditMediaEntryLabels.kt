package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import app.alvilia.alvilia.data.MediaListItem

// The edit form's small pieces: close icon, status menu, field labels, suffixes and button labels.

@Composable
internal fun ModalCloseIcon() = Icon(Icons.Default.Close, contentDescription = "Close")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.StatusDropdown(options: List<Pair<String, String>>, selected: MutableState<String>, expanded: MutableState<Boolean>) {
    OutlinedTextField(
        value = options.firstOrNull { it.first == selected.value }?.second ?: selected.value,
        onValueChange = {},
        readOnly = true,
        label = { Text("Status") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
        modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth()
    )
    ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
        for ((code, label) in options) {
            DropdownMenuItem(text = { Text(label) }, onClick = { selected.value = code; expanded.value = false })
        }
    }
}

@Composable
internal fun ProgressLabel(mediaType: MediaType) = Text(if (mediaType == MediaType.ANIME) "Episode Progress" else "Chapter Progress")

@Composable
internal fun ProgressSuffix(mediaType: MediaType, mediaItem: MediaListItem) =
    Text("/ ${(if (mediaType == MediaType.ANIME) mediaItem.media.episodes else mediaItem.media.chapters) ?: "?"}")

@Composable
internal fun VolumesLabel() = Text("Volume Progress")

@Composable
internal fun VolumesSuffix(mediaItem: MediaListItem) = Text("/ ${mediaItem.media.volumes ?: "?"}")

@Composable
internal fun ScoreLabel() = Text("Score")

@Composable
internal fun ScoreSuffix() = Text("/ 10")

@Composable
internal fun ScoreSupportingText() = Text("From 0 to 10")

@Composable
internal fun NotesLabel() = Text("Notes")

@Composable
internal fun DeleteLabel() = Text("Remove Entry")
