/*
 * Draws a sort-direction icon from a shared Boolean state: the top-alignment glyph when ascending,
 * the bottom one otherwise. The state is only read here, and the label stays "Sort" in both
 * directions.
 */
package app.alvilia.alvilia.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VerticalAlignBottom
import androidx.compose.material.icons.filled.VerticalAlignTop
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SortIcon(
    private val isAscending: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (isAscending.value)
                Icons.Default.VerticalAlignTop
            else Icons.Default.VerticalAlignBottom,
            contentDescription = "Sort"
        )
    }
}
