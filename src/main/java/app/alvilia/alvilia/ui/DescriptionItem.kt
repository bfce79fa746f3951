/*
 * Shows an anime description as a rounded, lightly tinted card inside a lazy list item, collapsed
 * to three lines until tapped. Two MutableState holders come from the caller and are shared with
 * it: the media value supplies the text, while the expanded flag sets the line limit and icon and
 * is flipped by the click handler. Because both are state reads, a change made here or by the
 * owner recomposes the card.
 */
package app.alvilia.alvilia.ui

import android.text.Html
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.alvilia.alvilia.data.AnimeMedia

class DescriptionItem(
    private val mediaInfo: MutableState<AnimeMedia?>,
    private val isDescriptionExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke()
    {
        // Markup in the description is turned into plain text in compact mode, which keeps fewer
        // blank lines between blocks; a null media value or a null description falls back to the
        // fixed placeholder.
        val description = mediaInfo.value?.description?.let {
            Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT).toString()
        } ?: "No description available."
        Surface(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
            border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant)
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .clickable { isDescriptionExpanded.value = !isDescriptionExpanded.value },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (isDescriptionExpanded.value) Int.MAX_VALUE else 3,
                )
                // The glyph and its accessibility label follow the same flag, so ExpandMore with
                // "Show more" appears while collapsed.
                Icon(
                    imageVector = if (isDescriptionExpanded.value)
                        Icons.Default.ExpandLess
                    else Icons.Default.ExpandMore,
                    contentDescription = if (isDescriptionExpanded.value) "Show less" else "Show more",
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .size(20.dp),
                )
            }
        }
    }
}
