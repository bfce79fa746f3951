/*
 * Tab label text that is bold when selectedTab holds this tab's index and normal otherwise. It
 * reads the state during composition, so it recomposes when the selection changes.
 */
package app.alvilia.alvilia.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class TabTitle(
    private val title: String,
    private val index: Int,
    private val selectedTab: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = title,
            fontWeight = if (selectedTab.value == index) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
