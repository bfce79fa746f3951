/*
 * Renders a horizontally scrolling row of episode cards for use inside a lazy list item. The
 * constructor holds the episode count, click callback, media and a shared dub-selection state, and
 * invoke passes them unchanged to each EpisodeItem.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import app.alvilia.alvilia.data.AnimeMedia

// List item content showing one card per released episode in a horizontal row.
class EpisodeRowItem(
    private val releasedEpisodes: Int,
    private val onEpisodeClick: (Int, Boolean, AnimeMedia) -> Unit,
    private val animeData: AnimeMedia,
    private val isDubSelected: MutableState<Boolean>
) {
    /**
     * Marked operator so an instance can be called like a function from a lazy item block.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // Card indices run from zero, so three released episodes yield epIndex 0, 1 and 2, and
        // zero yields an empty row.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = {
                items(releasedEpisodes) { epIndex ->
                    EpisodeItem(
                        epIndex,
                        onEpisodeClick,
                        animeData,
                        isDubSelected
                    )
                }
            }
        )
    }
}
