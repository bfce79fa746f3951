package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.extensions.ExtensionManager
import coil.compose.AsyncImage

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReaderScreen(mediaId: Int, chapterNumber: Float, chapterTitle: String, chapterUrl: String, onBack: () -> Unit) {
    var pages by remember { mutableStateOf(emptyList<String>()) }

    // Progress is saved once the chapter's pages have loaded.
    LaunchedEffect(chapterUrl) {
        pages = ExtensionManager.activeBookBoard.getChapterPages(chapterUrl)
        if (pages.isNotEmpty()) {
            AnilistRepository.incrementProgress(mediaId, chapterNumber.toInt(), AnilistRepository.MediaType.MANGA)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(chapterTitle) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize()) {
            itemsIndexed(pages) { index, page ->
                AsyncImage(
                    model = page,
                    contentDescription = "Page ${index + 1}",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
            }
        }
    }
}
