/*
 * Builds the header of an anime detail list. A blurred, half-transparent banner fills a 440 dp
 * box, a vertical gradient fades it into the theme surface, and a cover card with the title sits
 * centered at the bottom. Box children stack in order, so each later layer draws over the earlier
 * ones. The cover comes from AnimeCoverImage, which needs the Column scope opened here.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.alvilia.alvilia.data.AnimeMedia
import coil.compose.AsyncImage

@Composable
fun LazyItemScope.AnimeInfoItem(animeData: AnimeMedia) {
    Box(modifier = Modifier.fillMaxWidth().height(440.dp)) {
        AsyncImage(
            model = animeData.bannerImage ?: animeData.coverImage.extraLarge,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().blur(30.dp).alpha(0.5f),
            contentScale = ContentScale.Crop
        )
        // Goes from transparent at the top to 90% surface at 70% of the height and solid surface
        // at the bottom, so the title stays readable over the backdrop.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0.0f to Color.Transparent,
                    0.7f to MaterialTheme.colorScheme.surface.copy(alpha = 0.9f),
                    1.0f to MaterialTheme.colorScheme.surface
                )
            )
        )

        // Aligning to the bottom with 24 dp padding keeps the card and title on the solid end of
        // the gradient.
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Card(
                shape = RoundedCornerShape(12.dp),
                elevation = CardDefaults.cardElevation(16.dp)
            ) {
                AnimeCoverImage(animeData = animeData)
            }
            Spacer(Modifier.height(16.dp))
            Text(
                text = animeData.title.userPreferred(),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}
