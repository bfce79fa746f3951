/*
 * Shows the signed-in user's anime and manga library, filtered by status tab and media type, and
 * opens an edit modal for a tapped entry. MyListScreen keeps all of its state in remembered
 * MutableStates: the two raw lists, a loading flag, the media type, the tab index and the selected
 * item. loadData fills the raw lists from AnilistRepository in three cases: on first composition
 * when a token exists, on pull-to-refresh, and after the modal saves. filteredItems then
 * recomputes from those lists. Novels are not fetched separately; they are split out of the manga
 * list by format. LibraryCard draws one entry's cover, a progress badge and its title.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.MediaListItem
import app.alvilia.alvilia.data.TokenManager

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyListScreen() {
    // Read once when the screen first enters composition. remember has no keys, so the value stays
    // fixed for as long as the screen stays composed.
    val isLoggedIn = remember { TokenManager.getToken() != null }
    val scope = rememberCoroutineScope()
    val pullToRefreshState = rememberPullToRefreshState()
    // state for anime and manga library items (raw)
    val animeItems = remember { mutableStateOf<List<MediaListItem>>(emptyList()) }
    val mangaItems = remember { mutableStateOf<List<MediaListItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }

    // Enum to track what type of media we are looking at
    val selectedMediaType = remember { mutableStateOf(MediaType.ANIME) }
    // Index from 0 to 4, mapped onto a status string in filteredItems and onto a label in the
    // status lists below.
    val selectedTab = remember { mutableStateOf(0) }

    // State for Modal
    val selectedItem = remember { mutableStateOf<MediaListItem?>(null) }

    // Status Lists
    val animeStatuses = listOf("Watching", "Planning", "Completed", "Dropped", "Paused")
    // Both lists use the same order as the tab indexes, so label i matches the status chosen for
    // index i. For example, index 2 shows "Completed" and filters on "COMPLETED".
    val mangaStatuses = listOf("Reading", "Planning", "Completed", "Dropped", "Paused")

    // Logic to filter items
    val filteredItems = remember(selectedTab.value, selectedMediaType.value, animeItems.value, mangaItems.value) {
        derivedStateOf {
            // Any index outside 0 to 4 falls back to "CURRENT".
            val statusString = when (selectedTab.value) {
                0 -> "CURRENT"
                1 -> "PLANNING"
                2 -> "COMPLETED"
                3 -> "DROPPED"
                4 -> "PAUSED"
                else -> "CURRENT"
            }

            when (selectedMediaType.value) {
                MediaType.ANIME -> animeItems.value.filter { it.status == statusString }
                // MANGA and NOVELS split the same status-filtered manga list by format, so each
                // manga item lands in exactly one of the two. Any format value other than the two
                // novel strings goes to Manga.
                MediaType.MANGA -> {
                    // Filter out Novels from manga list
                    mangaItems.value
                        .filter { it.status == statusString }
                        .filter { it.media.format != "NOVEL" && it.media.format != "LIGHT_NOVEL" }
                }
                MediaType.NOVELS -> {
                    // Filter only Novels from manga list
                    mangaItems.value
                        .filter { it.status == statusString }
                        .filter { it.media.format == "NOVEL" || it.media.format == "LIGHT_NOVEL" }
                }
            }
        }
    }

    // Load when logged in
    LaunchedEffect(isLoggedIn) { if (isLoggedIn) loadData(isLoggedIn, isLoading, animeItems, mangaItems, false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(text = "My Library", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold))

            // Media Type Selector
            Surface(modifier = Modifier.height(36.dp), shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                Row(modifier = Modifier.padding(4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // If we select a new type, reset tab to 0 (Watching/Reading)
                    val types = listOf(MediaType.ANIME to "Anime", MediaType.MANGA to "Manga", MediaType.NOVELS to "Novels")
                    // One pill per media type. The selected type gets primary colors and a bold
                    // label, and the others stay transparent.
                    for ((type, label) in types) {
                        TextButton(
                            onClick = { selectedMediaType.value = type; selectedTab.value = 0 },
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                            modifier = Modifier.height(28.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.textButtonColors(
                                containerColor = if (selectedMediaType.value == type) MaterialTheme.colorScheme.primary else Color.Transparent,
                                contentColor = if (selectedMediaType.value == type) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        ) {
                            Text(label, style = MaterialTheme.typography.labelMedium, fontWeight = if (selectedMediaType.value == type) FontWeight.Bold else FontWeight.Normal)
                        }
                    }
                }
            }
        }

        // Body

        if (!isLoggedIn) {
            // Shown when no token was found at first composition. The header above stays visible
            // in this case.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Please login on the Home screen\nto see your library.")
            }
        } else {
            // Refresh reloads both libraries
            PullToRefreshBox(
                isRefreshing = isLoading.value,
                onRefresh = { scope.launch { loadData(isLoggedIn, isLoading, animeItems, mangaItems, forceRefresh = true) }},
                modifier = Modifier.fillMaxSize(),
                state = pullToRefreshState
            ) {
                // The call gets the raw and derived states, so the content can both read and write
                // them. Its return value is invoked with this box's scope as the argument.
                MyListScreenPullToRefreshContent(
                    filteredItems,
                    selectedTab,
                    animeStatuses,
                    mangaStatuses,
                    selectedMediaType,
                    isLoading,
                    animeItems,
                    mangaItems,
                    selectedItem
                ).invoke(this)
            }
        }
    }

    // Modal
    if (selectedItem.value != null) {
        // Drawn after the Column, so it renders on top of the screen. The enclosing check means
        // the selection is non-null at this read, and the current media type is passed along with
        // it.
        EditMediaEntryModal(
            mediaItem = selectedItem.value!!,
            mediaType = selectedMediaType.value,
            onDismiss = { selectedItem.value = null },
            onSaved = {
                scope.launch {
                    // The selection is cleared before the reload suspends, so the modal closes at
                    // once instead of waiting for the network.
                    selectedItem.value = null
                    loadData(isLoggedIn, isLoading, animeItems, mangaItems, forceRefresh = true)
                }
            }
        )
    }
}

// Helper to load data
suspend fun loadData(
    isLoggedIn: Boolean,
    isLoading: MutableState<Boolean>,
    animeItems: MutableState<List<MediaListItem>>,
    mangaItems: MutableState<List<MediaListItem>>,
    forceRefresh: Boolean = false) {
    // Returns without touching isLoading when logged out, so no refresh indicator appears.
    if (!isLoggedIn) return
    // Drives PullToRefreshBox's indicator through isRefreshing.
    isLoading.value = true
    try {
        // The two fetches run one after the other, and both lists are assigned only after both
        // fetches return. If either fetch throws, both lists keep their old contents, and finally
        // still clears isLoading.
        val anime = AnilistRepository.getUserLibrary(forceRefresh)
        val manga = AnilistRepository.getUserMangaLibrary(forceRefresh)
        println(manga)
        println(anime)
        animeItems.value = anime
        mangaItems.value = manga
    } catch (e: Exception) { e.printStackTrace() } finally { isLoading.value = false }
}

/**
 * Shows one library entry as a clickable cover card with a bottom-end progress badge, followed by
 * the title. The badge text follows the given media type.
 */
@Composable
fun LibraryCard(item: MediaListItem, mediaType: MediaType, onClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Box(contentAlignment = Alignment.TopStart) {
            // Only the card handles clicks. An aspect ratio of 0.7 makes the height equal to width
            // / 0.7, so a 140 dp wide card is 200 dp tall.
            Card(onClick = onClick, modifier = Modifier.fillMaxWidth().aspectRatio(0.7f), shape = RoundedCornerShape(8.dp)) {
                AsyncImage(model = item.media.coverImage.large, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            // Logic: Show total based on type
            val total = when (mediaType) {
                // Anime uses episodes, while manga and novels both use chapters. A null total
                // shows as "?", so progress 12 with unknown chapters reads "12 / ?".
                MediaType.ANIME -> item.media.episodes?.toString() ?: "?"
                MediaType.MANGA -> item.media.chapters?.toString() ?: "?"
                MediaType.NOVELS -> item.media.chapters?.toString() ?: "?"
            }

            // Aligned inside the Box, so the badge sits over the cover's bottom-right corner. Only
            // its top-start corner is rounded.
            Surface(modifier = Modifier.align(Alignment.BottomEnd), shape = RoundedCornerShape(topStart = 8.dp), color = Color.Black.copy(alpha = 0.7f)) {
                Text(text = "${item.progress} / $total", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, style = MaterialTheme.typography.labelSmall)
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        // Setting minLines and maxLines both to 2 keeps every title block two lines tall. Cards
        // therefore have the same height whether a title is short or long.
        Text(text = item.media.title.userPreferred(), style = MaterialTheme.typography.bodyMedium, lineHeight = 18.sp, maxLines = 2, minLines = 2)
    }
}
