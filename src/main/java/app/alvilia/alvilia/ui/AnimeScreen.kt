package app.alvilia.alvilia.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.AnimeMedia
import app.alvilia.alvilia.data.MediaListItem
import app.alvilia.alvilia.data.TokenManager
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun AnimeScreen(onMediaClick: (AnimeMedia) -> Unit) {
    val context = LocalContext.current
    var isLoggedIn by remember { mutableStateOf(TokenManager.getToken() != null) }
    val userAvatar = remember { mutableStateOf(TokenManager.getAvatar()) }
    var showMenu by remember { mutableStateOf(false) }
    val continueWatchingList = remember { mutableStateOf(emptyList<MediaListItem>()) }
    val trendingList = remember { mutableStateOf(emptyList<AnimeMedia>()) }
    val popularList = remember { mutableStateOf(emptyList<AnimeMedia>()) }
    val topMoviesList = remember { mutableStateOf(emptyList<AnimeMedia>()) }
    val topTVList = remember { mutableStateOf(emptyList<AnimeMedia>()) }
    var searchQuery by remember { mutableStateOf("") }
    var searchResults by remember { mutableStateOf(emptyList<AnimeMedia>()) }

    LaunchedEffect(Unit) {
        if (isLoggedIn) launch { loadUserAndContinueWatching(userAvatar, continueWatchingList) }
        loadAnimeLists(trendingList, popularList, topMoviesList, topTVList)
    }
    // Typing restarts the effect, so only a query left unchanged for 600 ms is searched.
    LaunchedEffect(searchQuery) {
        if (searchQuery.isBlank()) return@LaunchedEffect
        delay(600)
        searchResults = AnilistRepository.search(searchQuery)
    }

    Scaffold(topBar = {
        HeaderSection(
            searchQuery = searchQuery,
            onSearchChange = { searchQuery = it },
            isLoggedIn = isLoggedIn,
            userAvatar = userAvatar.value,
            onProfileClick = {
                if (!isLoggedIn) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://anilist.co/api/v2/oauth/authorize?client_id=YOUR_CLIENT_ID&response_type=token")))
                } else showMenu = true
            },
            showMenu = showMenu,
            onDismissMenu = { showMenu = false },
            onLogout = {
                TokenManager.clear()
                isLoggedIn = false
                userAvatar.value = null
                continueWatchingList.value = emptyList()
                showMenu = false
            }
        )
    }) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
            if (searchQuery.isNotBlank()) {
                // Search results split into movies and everything else.
                val (movies, shows) = searchResults.partition { it.format == "MOVIE" }
                item { with(AnimeScreenTvShelf(shows, onMediaClick)) { Content() } }
                item { with(AnimeScreenMovieShelf(movies, onMediaClick)) { Content() } }
            } else {
                if (isLoggedIn && continueWatchingList.value.isNotEmpty()) item {
                    with(AnimeScreenContinueWatchingShelf(onMediaClick, continueWatchingList)) { Content() }
                }
                item { with(AnimeScreenTrendingShelf(onMediaClick, trendingList)) { Content() } }
                item { with(AnimeScreenPopularShelf(onMediaClick, popularList)) { Content() } }
                item { with(TopMoviesShelfItem(onMediaClick, topMoviesList)) { invoke() } }
                item { with(AnimeScreenTopTvShelf(onMediaClick, topTVList)) { Content() } }
            }
        }
    }
}

@Composable
fun AnimeShelf(title: String, list: List<Any>, onClick: (AnimeMedia) -> Unit) {
    Column(Modifier.padding(vertical = 8.dp)) {
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
        )
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(list.size) { index -> with(AnimeShelfItemContent(list, onClick)) { invoke(index) } }
        }
    }
}

@Composable
fun AnimeCard(anime: AnimeMedia, cardHeight: Dp, progress: Int?, onClick: () -> Unit) {
    Column(Modifier.width(cardHeight * 0.7f).clickable { onClick() }) {
        Box {
            Card(Modifier.height(cardHeight), shape = RoundedCornerShape(12.dp)) {
                AsyncImage(
                    model = anime.coverImage.large,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // Watched episodes on list entries, otherwise the episode count.
            val chipText = progress?.let { "Ep $it" } ?: anime.episodes?.let { "$it Ep" }
            if (chipText != null) Surface(
                modifier = Modifier.align(Alignment.BottomEnd),
                shape = RoundedCornerShape(topStart = 8.dp),
                color = Color.Black.copy(alpha = 0.75f)
            ) {
                Text(chipText, Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, style = MaterialTheme.typography.labelSmall)
            }
        }
        Text(
            text = anime.title.userPreferred(),
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}
