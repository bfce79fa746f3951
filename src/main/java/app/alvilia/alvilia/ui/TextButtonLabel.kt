/*
 * Fixed-style label for a text button: the given string drawn as 12 sp medium-weight text. Its
 * invoke takes a RowScope, matching a row content slot.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class TextButtonLabel(
    private val label: String,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = label,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
