/*
 * Renders the book browsing screen. It has a search bar and avatar header above either horizontal
 * book shelves or a search results shelf. BooksScreen holds all state in remembered variables and
 * fills them from AnilistRepository in launched effects. It passes the values and callbacks down
 * to stateless composables: HeaderSection, MainShelfContent or SearchContent, then BookShelf and
 * BookCard. A tap on any card goes up through onBookClick as an AnimeMedia, and BooksScreen
 * forwards only its id to onNavigateToInfo.
 */
package app.alvilia.alvilia.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.AnimeMedia
import app.alvilia.alvilia.data.MediaListItem
import app.alvilia.alvilia.data.TokenManager
import app.alvilia.alvilia.extensions.bookboards.BookEntry
import app.alvilia.alvilia.extensions.bookboards.BookType
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Owns every piece of screen state. Whether search results or shelves are shown depends only on
 * isSearching, so the shelf lists stay in memory while a search is open and reappear unchanged
 * when the query is cleared.
 */
@Composable
fun BooksScreen(onNavigateToInfo: (Int) -> Unit) {
    val context = LocalContext.current
    // Coroutines launched on this scope are tied to BooksScreen's lifetime in composition, not to
    // the LaunchedEffect that starts them.
    val scope = rememberCoroutineScope()

    // --- States ---
    var isLoggedIn by remember { mutableStateOf(TokenManager.getToken() != null) }
    // Starts from the avatar stored by TokenManager, so the header can show an image before the
    // viewer request returns.
    var userAvatar by remember { mutableStateOf(TokenManager.getAvatar()) }
    var showMenu by remember { mutableStateOf(false) }

    // Data for shelves
    var continueReadingList by remember { mutableStateOf(emptyList<MediaListItem>()) }
    // The three shelves start empty and are filled by the first effect, so their titles show with
    // no cards until data arrives.
    var trendingList by remember { mutableStateOf(emptyList<AnimeMedia>()) }
    var newMangaList by remember { mutableStateOf(emptyList<AnimeMedia>()) }
    var topManhwaList by remember { mutableStateOf(emptyList<AnimeMedia>()) }

    // Search state
    var searchQuery by remember { mutableStateOf("") }
    // True whenever the query is non-blank; it switches the body from shelves to search results.
    var isSearching by remember { mutableStateOf(false) }
    var searchLoading by remember { mutableStateOf(false) }
    var searchResults by remember { mutableStateOf(emptyList<AnimeMedia>()) }

    // --- Effects ---
    LaunchedEffect(Unit) {
        // Re-reads the token once, when BooksScreen first enters composition; this screen does not
        // otherwise pick up a token obtained later.
        isLoggedIn = TokenManager.getToken() != null
        // The avatar and continue-reading list are only replaced when getViewer returns non-null;
        // otherwise they keep their earlier values.
        if (isLoggedIn) scope.launch {
            val viewer = AnilistRepository.getViewer()
            if (viewer != null) {
                userAvatar = viewer.avatar.large
                continueReadingList = AnilistRepository.getContinueReading()
            }
        }
        // These calls run one after another, and each shelf is assigned as soon as its own call
        // returns. New Manga waits for Trending, and Top Manhwa waits for both.
        scope.launch {
            trendingList = AnilistRepository.getTrendingManga()
            newMangaList = AnilistRepository.getNewManga()
            topManhwaList = AnilistRepository.getTopManhwa()
        }
    }

    // Keying on searchQuery cancels the running effect on every keystroke, so the delay restarts
    // and only a query left unchanged for 600 ms reaches searchBooks.
    LaunchedEffect(searchQuery) {
        // A blank query, such as after the clear button, returns to the shelves without touching
        // the old results.
        if (searchQuery.isBlank()) {
            isSearching = false
            return@LaunchedEffect
        }
        isSearching = true
        // Set before the delay so the spinner shows while typing, instead of a brief "No results
        // found." from the previous results.
        searchLoading = true
        // Debounce typing before hitting the API
        delay(600)
        val searchedBooks = AnilistRepository.searchBooks(searchQuery)
        // Drops entries whose format is exactly "NOVEL"; any other format, including null, is
        // kept.
        searchResults = searchedBooks.filter {
            it.format != "NOVEL"
        }
        searchLoading = false
    }

    // --- Local Data Mapper ---
    fun AnimeMedia.mapToBookEntry(): BookEntry {
        // Builds a BookEntry from AniList media. The cover falls back from extraLarge to large to
        // an empty string, and the author is the first staff node's full name or "Unknown Author".
        // The url is empty and the type is always MANGA.
        return BookEntry(
            title = this.title.userPreferred(),
            url = "",
            coverUrl = this.coverImage.extraLarge ?: this.coverImage.large ?: "",
            type = BookType.MANGA,
            author = this.staff?.nodes?.firstOrNull()?.name?.full ?: "Unknown Author"
        )
    }

    // --- UI Layout ---
    Scaffold(
        topBar = {
            HeaderSection(
                searchQuery = searchQuery,
                onSearchChange = { searchQuery = it },
                isLoggedIn = isLoggedIn,
                userAvatar = userAvatar,
                onProfileClick = {
                    if (!isLoggedIn) {
                        // Only when logged out: opens AniList's OAuth authorize endpoint in an
                        // external app via an ACTION_VIEW intent, asking for a token response.
                        // When logged in, the same tap opens the logout menu instead.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://anilist.co/api/v2/oauth/authorize?client_id=YOUR_CLIENT_ID&response_type=token")))
                    } else showMenu = true
                },
                showMenu = showMenu,
                onDismissMenu = { showMenu = false },
                onLogout = {
                    TokenManager.clear()
                    isLoggedIn = false
                    userAvatar = null
                    continueReadingList = emptyList()
                    showMenu = false
                }
            )
        }
    ) { paddingValues ->
        Box(Modifier
            .padding(paddingValues)
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)) {

            // Search results replace the shelves entirely, and both paths pass only the clicked
            // media's id to navigation.
            if (isSearching) {
                SearchContent(searchLoading, searchResults) { onNavigateToInfo(it.id) }
            } else {
                MainShelfContent(
                    isLoggedIn,
                    continueReadingList,
                    trendingList,
                    newMangaList,
                    topManhwaList
                ) { onNavigateToInfo(it.id) }
            }
        }
    }
}

// --- Composable Components ---

@Composable
fun MainShelfContent(
    isLoggedIn: Boolean,
    continueReading: List<MediaListItem>,
    trending: List<AnimeMedia>,
    newManga: List<AnimeMedia>,
    topManhwa: List<AnimeMedia>,
    onBookClick: (AnimeMedia) -> Unit
) {
    // Bottom padding keeps the last shelf clear of the screen edge.
    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
        // Shown only when logged in and the list is non-empty. Logout clears both the flag and the
        // list, so the shelf disappears at once.
        if (isLoggedIn && continueReading.isNotEmpty()) item {
            BookShelf("Continue Reading", continueReading, onBookClick)
        }
        item {
            BookShelf("Trending", trending, onBookClick)
        }
        item {
            BookShelf("New Manga", newManga, onBookClick)
        }
        item {
            BookShelf("Top Manhwa", topManhwa, onBookClick)
        }
    }
}

/**
 * Chooses one of three states. While loading it shows a spinner, with empty results a centered
 * message, otherwise a single shelf of results.
 */
@Composable
fun SearchContent(isLoading: Boolean, results: List<AnimeMedia>, onBookClick: (AnimeMedia) -> Unit) {
    if (isLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    } else if (results.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("No results found.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
    } else {
        LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
            item {
                BookShelf("Search Results", results, onBookClick)
            }
        }
    }
}

/**
 * Stateless header: the search text, login state, avatar and menu visibility all come from the
 * caller, and every action is reported through the callbacks.
 */
@Composable
fun HeaderSection(
    searchQuery: String,
    onSearchChange: (String) -> Unit,
    isLoggedIn: Boolean,
    userAvatar: String?,
    onProfileClick: () -> Unit,
    showMenu: Boolean,
    onDismissMenu: () -> Unit,
    onLogout: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // weight(1f) lets the field take all width the avatar does not use.
        TextField(
            value = searchQuery,
            onValueChange = onSearchChange,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 52.dp),
            placeholder = { Text("Search") },
            leadingIcon = { Icon(Icons.Default.Search, null) },
            trailingIcon = { if (searchQuery.isNotEmpty()) IconButton(onClick = { onSearchChange("") }) { Icon(Icons.Default.Close, "Clear search") } },
            singleLine = true,
            shape = RoundedCornerShape(28.dp),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent
            )
        )

        // The outer Box anchors the DropdownMenu to the avatar so the menu opens next to it.
        Box {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primaryContainer)
                    .clickable { onProfileClick() },
                contentAlignment = Alignment.Center
            ) {
                // Both conditions are required; a logged-in user without an avatar URL sees the
                // guest icon.
                if (isLoggedIn && userAvatar != null) {
                    AsyncImage(
                        model = userAvatar,
                        contentDescription = "User Profile",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Icon(Icons.Filled.Person, "Guest", tint = MaterialTheme.colorScheme.onPrimaryContainer)
                }
            }
            DropdownMenu(
                expanded = showMenu,
                onDismissRequest = onDismissMenu,
                modifier = Modifier.background(MaterialTheme.colorScheme.surface)
            ) {
                // Logout is the only menu entry; its onClick is the caller's onLogout, which also
                // closes the menu.
                DropdownMenuItem(
                    text = { Text("Logout") },
                    onClick = onLogout,
                    leadingIcon = { Icon(Icons.AutoMirrored.Filled.ExitToApp, null) }
                )
            }
        }
    }
}

/**
 * Takes List<Any> so one shelf can show either MediaListItem entries (with reading progress) or
 * plain AnimeMedia. Items of any other type render nothing, because the when has no else branch.
 * An empty list still shows the title over an empty row.
 */
@Composable
fun BookShelf(title: String, list: List<Any>, onBookClick: (AnimeMedia) -> Unit) {
    Column(modifier = Modifier.padding(vertical = 8.dp)) {
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Every card is 110 dp wide. For a MediaListItem the click reports its inner media, so
            // callers always receive AnimeMedia.
            items(list) { item ->
                when (item) {
                    is MediaListItem -> BookCard(item.media, 110.dp, item.progress) { onBookClick(item.media) }
                    is AnimeMedia -> BookCard(item, 110.dp, null) { onBookClick(item) }
                }
            }
        }
    }
}

/**
 * The cover box and title sit in one clickable column, so tapping either fires onClick.
 */
@Composable
fun BookCard(media: AnimeMedia, width: Dp, progress: Int?, onClick: () -> Unit) {
    Column(modifier = Modifier
        .width(width)
        .clickable { onClick() }
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.7f),
                shape = RoundedCornerShape(12.dp)
            ) {
                // Uses only coverImage.large, cropped to fill the card.
                AsyncImage(
                    model = media.coverImage.large,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // Chip overlay: reading progress, chapter count or a fallback label
            val chipText = progress?.let { "Ch $it" } ?: if (media.chapters != null) "${media.chapters} Ch" else "Manga"
            // Aligned to the bottom-end corner of the cover, with only its top-start corner
            // rounded so it sits flush against the card edge.
            Surface(
                modifier = Modifier.align(Alignment.BottomEnd),
                shape = RoundedCornerShape(topStart = 8.dp),
                color = Color.Black.copy(alpha = 0.75f)
            ) {
                Text(
                    text = chipText,
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // Limited to two lines with an ellipsis, so titles of different lengths keep cards in a
        // row at similar heights.
        Text(
            text = media.title.userPreferred(),
            style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 18.sp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
