/*
 * Draws one entry of a mixed-type lazy list. A MediaListItem becomes a 140dp AnimeCard showing its
 * progress. A bare AnimeMedia gets the same card with no progress. Clicks pass the wrapped
 * AnimeMedia to onAnimeClick.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.alvilia.alvilia.data.AnimeMedia
import app.alvilia.alvilia.data.MediaListItem

class AnimeShelfItemContent(
    private val items: List<Any>,
    private val onAnimeClick: (AnimeMedia) -> Unit
){
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Any other item type renders nothing, and an index outside items makes the lookup throw.
        when (val item = items[index]) {
            is MediaListItem -> {
                AnimeCard(
                    anime = item.media, 
                    cardHeight = 140.dp,
                    progress = item.progress,
                    onClick = { onAnimeClick(item.media) }
                )
            }
            is AnimeMedia -> AnimeCard(item, onClick = { onAnimeClick(item) }, cardHeight = 140.dp, progress = null)
            else -> {}
        }
    }
}
