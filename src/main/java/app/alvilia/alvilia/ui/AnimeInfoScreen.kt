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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import app.alvilia.alvilia.data.AnimeMedia

import kotlinx.coroutines.launch

@Composable
fun AnimeInfoScreen(
    animeId: Int,
    onBack: () -> Unit,
    onEpisodeClick: (Int, Boolean, AnimeMedia) -> Unit,
) {
    var isDescriptionExpanded by remember { mutableStateOf(false) }
    var isDubSelected by remember { mutableStateOf(false) }
    var anime by remember { mutableStateOf<AnimeMedia?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    val scope = rememberCoroutineScope()

    // Keyed on animeId, so the load restarts when the id changes. The inner launch runs in the
    // screen's scope, so it is not cancelled with this effect.
    LaunchedEffect(animeId) {
        scope.launch {
            loadAnime(
                animeId,
                onLoading = { isLoading = it },
                onError = { errorMessage = it.toString() },
                onAnime = { value -> anime = value },
            )
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { AnimeInfoTitle() },
                navigationIcon = { BackNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
    ) { padding ->
        when {
            // Branch order sets precedence: the spinner wins over an error, and an error wins over
            // loaded data. When none of the three holds, the content area stays empty.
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
                        Button(onClick = onBack) {
                            RetryLabel()
                        }
                    }
                }
            }
            anime != null -> {
                // Read once into a local because a delegated var cannot be smart-cast. Every item
                // below uses this one non-null value.
                val currentAnime = anime!!
                // Episodes aired so far: the one before the next airing episode, else the total count
                val totalEpisodes = remember(currentAnime) {
                    // For example, next airing episode 13 gives 12; no airing info and 24 episodes
                    // gives 24; both missing gives 0.
                    currentAnime.nextAiringEpisode?.episode?.minus(1) ?: currentAnime.episodes ?: 0
                }

                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    item { AnimeHeader(currentAnime) }
                    item {
                        DescriptionSection(
                            anime = currentAnime,
                            isExpanded = isDescriptionExpanded,
                            onToggle = { isDescriptionExpanded = it },
                        )
                    }
                    item { AnimeDetails(currentAnime) }
                    // The dub filter and the episode list appear only when at least one episode
                    // counts as aired.
                    if (totalEpisodes > 0) {
                        item { EpisodeFilter(isDub = isDubSelected, onToggle = { isDubSelected = it }) }
                        item { EpisodeList(totalEpisodes, onEpisodeClick, currentAnime, isDubSelected) }
                    }
                    item { CharactersHeader() }
                    // At most the first 10 character edges are shown. Missing characters or edges
                    // show none.
                    items(currentAnime.characters?.edges?.take(10) ?: emptyList()) { edge ->
                        CharacterItem(edge)
                    }
                    item { RecommendationsSection() }
                }
            }
        }
    }
}
