package app.alvilia.alvilia.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.AnimeMedia
import app.alvilia.alvilia.extensions.ExtensionManager
import app.alvilia.alvilia.extensions.bookboards.BookBoard
import app.alvilia.alvilia.extensions.bookboards.Chapter
import coil.compose.AsyncImage

@Composable
fun BookInfoScreen(mediaId: Int, onBack: () -> Unit, onChapterClick: (Chapter) -> Unit) {
    val mediaInfo = remember { mutableStateOf<AnimeMedia?>(null) }
    val isDescriptionExpanded = remember { mutableStateOf(false) }
    val showSourcePicker = remember { mutableStateOf(false) }
    val activeSource = remember { mutableStateOf<BookBoard?>(ExtensionManager.activeBookBoard) }
    var chapters by remember { mutableStateOf(emptyList<Chapter>()) }

    LaunchedEffect(mediaId) { mediaInfo.value = AnilistRepository.getMangaInfo(mediaId) }
    // The active source is searched by the title; its first result gives the chapter list.
    LaunchedEffect(mediaInfo.value, activeSource.value) {
        chapters = emptyList()
        val title = mediaInfo.value?.title?.userPreferred() ?: return@LaunchedEffect
        val source = activeSource.value ?: return@LaunchedEffect
        val entry = source.search(title, 1).firstOrNull() ?: return@LaunchedEffect
        chapters = source.getChapters(entry.url)
    }

    Box(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize()) {
            item { BookInfoScreenContent(mediaInfo, showSourcePicker, activeSource).run { invoke() } }
            item { DescriptionItem(mediaInfo, isDescriptionExpanded).run { invoke() } }
            items(chapters) { chapter ->
                Text(
                    text = chapter.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onChapterClick(chapter) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.TopStart).padding(8.dp)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
    }

    if (showSourcePicker.value) {
        AlertDialog(
            onDismissRequest = { showSourcePicker.value = false },
            confirmButton = { TextButton(onClick = { showSourcePicker.value = false }) { Text("Close") } },
            title = { Text("Select Source") },
            text = {
                Column {
                    for (board in ExtensionManager.availableBookBoards) {
                        Text(
                            text = board.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    ExtensionManager.activeBookBoard = board
                                    activeSource.value = board
                                    showSourcePicker.value = false
                                }
                                .padding(vertical = 12.dp),
                            color = if (board == activeSource.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
            }
        )
    }
}

@Composable
fun BookInfoScreenCardContent(mediaInfo: MutableState<AnimeMedia?>) {
    AsyncImage(
        model = mediaInfo.value?.let { it.coverImage.extraLarge ?: it.coverImage.large },
        contentDescription = "Cover",
        modifier = Modifier.width(180.dp).height(260.dp),
        contentScale = ContentScale.Crop
    )
}

@Composable
fun BookInfoScreenChipLabel(activeSource: MutableState<BookBoard?>) {
    Text(activeSource.value?.name ?: "Select Source")
}
