package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.alvilia.alvilia.data.AnimeMedia
import app.alvilia.alvilia.data.CharacterEdge
import coil.compose.AsyncImage

// The header already shows the title, so the transparent top bar shows none.
@Composable
fun AnimeInfoTitle() = Text("")

@Composable
fun RetryLabel() = Text("Retry")

@Composable
fun AnimeDetails(anime: AnimeMedia) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        Text("Details", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text("Format: ${anime.format ?: "-"}")
        Text("Episodes: ${anime.episodes ?: "-"}")
        anime.nextAiringEpisode?.let { Text("Next episode: ${it.episode}") }
        Text("Genres: ${anime.genres?.joinToString() ?: "-"}")
    }
}

@Composable
fun EpisodeFilter(isDub: Boolean, onToggle: (Boolean) -> Unit) {
    Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(selected = !isDub, onClick = { onToggle(false) }, label = { Text("Sub") })
        FilterChip(selected = isDub, onClick = { onToggle(true) }, label = { Text("Dub") })
    }
}

// epIndex is zero-based; the episode number sent on is epIndex + 1.
@Composable
fun EpisodeItem(
    epIndex: Int,
    onEpisodeClick: (Int, Boolean, AnimeMedia) -> Unit,
    animeData: AnimeMedia,
    isDubSelected: MutableState<Boolean>
) {
    Card(onClick = { onEpisodeClick(epIndex + 1, isDubSelected.value, animeData) }, shape = RoundedCornerShape(12.dp)) {
        Text("Episode ${epIndex + 1}", Modifier.padding(horizontal = 20.dp, vertical = 16.dp))
    }
}

@Composable
fun CharactersHeader() = Text(
    "Characters",
    Modifier.padding(16.dp),
    style = MaterialTheme.typography.titleMedium,
    fontWeight = FontWeight.Bold
)

// The character on the left, its first voice actor on the right.
@Composable
fun CharacterItem(edge: CharacterEdge) {
    val actor = edge.voiceActors?.firstOrNull()
    Row(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(edge.node?.image?.large, null, Modifier.size(48.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        Text(edge.node?.name?.full ?: "", Modifier.weight(1f).padding(horizontal = 8.dp))
        Text(actor?.name?.full ?: "", Modifier.weight(1f).padding(horizontal = 8.dp), textAlign = TextAlign.End)
        AsyncImage(actor?.image?.large, null, Modifier.size(48.dp).clip(CircleShape), contentScale = ContentScale.Crop)
    }
}

// Nothing feeds this section (the screen passes no data), so it only closes the list.
@Composable
fun RecommendationsSection() = Spacer(Modifier.height(24.dp))
