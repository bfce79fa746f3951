/*
 * Shows one anime's details in a Compose screen that switches between a loading spinner, an error
 * with a retry button, and a scrolling list of info, description, details, episodes and
 * characters. The loading, error and result state holders are passed to loadAnimeInfo when animeId
 * first enters composition or changes, and again on retry. The body branch is chosen from their
 * current values. The dub selection holder is shared by the episode filter and the episode rows,
 * while onBack and onEpisodeClick are handed down to child composables.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import app.alvilia.alvilia.data.AnimeMedia

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnimeInfoScreen(
    animeId: Int,
    onBack: () -> Unit,
    onEpisodeClick: (Int, Boolean, AnimeMedia) -> Unit,
) {
    // These remember calls have no key, so the holders keep their values when animeId changes;
    // only the LaunchedEffect below is keyed on it.
    val isDescriptionExpanded = remember { mutableStateOf(false) }
    val isDubSelected = remember { mutableStateOf(false) }
    val animeState = remember { mutableStateOf<AnimeMedia?>(null) }
    // Starting as true makes the first frame show the spinner before any result is set.
    val isLoadingState = remember { mutableStateOf(true) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val anime by animeState
    val isLoading by isLoadingState
    val errorMessage by errorState

    val scope = rememberCoroutineScope()

    // The effect restarts whenever animeId changes and runs the load again with the same holders.
    LaunchedEffect(animeId) {
        scope.launch {
            loadAnimeInfo(animeId, isLoadingState, errorState, animeState)
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { AnimeInfoTitle() },
                navigationIcon = { AnimeInfoBackButton(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
    ) { padding ->
        when {
            // Branch order matters: loading hides both error and content, and an error hides a
            // stale anime. If none of the three holds, the body shows nothing.
            isLoading -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }
            }
            errorMessage != null -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = errorMessage ?: "Error desconocido",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Spacer(Modifier.height(16.dp))
                        // Retry repeats the initial load call with the same three holders.
                        Button(onClick = { scope.launch { loadAnimeInfo(animeId, isLoadingState, errorState, animeState) } }) {
                            RetryLabel()
                        }
                    }
                }
            }
            anime != null -> {
                val currentAnime = anime!!
                // Episodes aired so far: the one before the next airing episode, else the total count
                val totalEpisodes = remember(currentAnime) {
                    // For example, if nextAiringEpisode.episode is 13 the result is 12. If there
                    // is no next airing episode and episodes is 24 the result is 24. If both are
                    // null it is 0.
                    currentAnime.nextAiringEpisode?.episode?.minus(1) ?: currentAnime.episodes ?: 0
                }

                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    item { AnimeInfoItem(currentAnime) }
                    item { with(DescriptionItem(animeState, isDescriptionExpanded)) { invoke() } }
                    item { AnimeDetails(currentAnime) }
                    // With 0 episodes, as when both counts are missing, the filter and the episode
                    // rows are left out.
                    if (totalEpisodes > 0) {
                        // The toggle writes to isDubSelected, the same holder passed to
                        // EpisodeRowItem on the next line.
                        item { EpisodeFilter(isDub = isDubSelected.value, onToggle = { isDubSelected.value = it }) }
                        item { EpisodeRowItem(totalEpisodes, onEpisodeClick, currentAnime, isDubSelected)(this) }
                    }
                    item { CharactersHeader() }
                    // Only the first 10 character edges are shown. Null characters or null edges
                    // give an empty list, so only the header appears.
                    items(currentAnime.characters?.edges?.take(10) ?: emptyList()) { edge ->
                        CharacterItem(edge)
                    }
                    item { RecommendationsSection() }
                }
            }
        }
    }
}
