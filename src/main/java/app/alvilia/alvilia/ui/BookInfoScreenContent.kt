/*
 * Draws the top header of a lazy book info list from three shared state holders. The cover card
 * and the chip label are delegated to BookInfoScreenCardContent and BookInfoScreenChipLabel, which
 * receive the same state objects. Title and author read mediaInfo.value during composition, so the
 * header recomposes when that value changes. Clicking the source chip only writes true into
 * showSourcePicker; opening the picker is left to whatever reads that flag.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.alvilia.alvilia.data.AnimeMedia
import app.alvilia.alvilia.extensions.bookboards.BookBoard

/**
 * Header item of the book info list: cover card, title, author and the source chip.
 */
class BookInfoScreenContent(
    private val mediaInfo: MutableState<AnimeMedia?>,
    private val showSourcePicker: MutableState<Boolean>,
    private val activeSource: MutableState<BookBoard?>,
) {
    /**
     * Declared as an operator extension on LazyItemScope, so an instance can be called like a
     * function inside an item block of a lazy list.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(480.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Drawn before the Column, so it sits beneath the text. The gradient stays transparent
            // at the top, reaches 60% surface opacity at 70% of the height, and is fully opaque
            // surface at the bottom, blending the header into the page below.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(
                            brush =
                                Brush.verticalGradient(
                                    0.0f to Color.Transparent,
                                    0.7f to MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
                                    1.0f to MaterialTheme.colorScheme.surface,
                                ),
                        ),
            )

            // Pinned to the bottom centre of the 480dp box, so the card and text sit over the
            // opaque end of the gradient, inset 24dp at the sides and 32dp from the bottom.
            Column(
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(horizontal = 24.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The card only supplies the 16dp rounded shape and 16dp shadow; its contents come
                // from mediaInfo through BookInfoScreenCardContent.
                Card(
                    shape = RoundedCornerShape(16.dp),
                    elevation =
                        CardDefaults.cardElevation(
                            defaultElevation = 16.dp,
                        ),
                    content = {
                        BookInfoScreenCardContent(
                            mediaInfo
                        )
                    }
                )

                Spacer(modifier = Modifier.height(16.dp))

                // Shows an empty string until mediaInfo is set.
                Text(
                    text = mediaInfo.value?.title?.userPreferred() ?: "",
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall,
                )

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Uses only the first staff node's full name. "Unknown Author" shows when
                    // mediaInfo is null, the staff list is empty, or that name is missing.
                    Text(
                        text = mediaInfo.value?.staff?.nodes?.firstOrNull()?.name?.full ?: "Unknown Author",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.titleMedium,
                    )

                    Spacer(modifier = Modifier.width(8.dp))
                    // The click never resets showSourcePicker, so whoever shows the picker must
                    // set it back to false. Otherwise a later click writes the same true and
                    // changes nothing.
                    AssistChip(
                        onClick = { showSourcePicker.value = true },
                        label = {
                            BookInfoScreenChipLabel(
                                activeSource
                            )
                        },
                        leadingIcon = { Icon(Icons.Default.Extension, contentDescription = "Source") }
                    )
                }
            }
        }
    }
}
