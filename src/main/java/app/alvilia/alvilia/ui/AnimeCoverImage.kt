/*
 * Shows an anime's cover in a fixed 150 by 220 dp image, using the extra-large cover URL and
 * falling back to the large one when it is null.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.alvilia.alvilia.data.AnimeMedia
import coil.compose.AsyncImage

@Composable
fun ColumnScope.AnimeCoverImage(animeData: AnimeMedia) {
    AsyncImage(
        model = animeData.coverImage.extraLarge ?: animeData.coverImage.large,
        contentDescription = null,
        modifier = Modifier.width(150.dp).height(220.dp),
        contentScale = ContentScale.Crop
    )
}
