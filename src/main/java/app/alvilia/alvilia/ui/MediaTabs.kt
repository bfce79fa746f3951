/*
 * Draws one tab per title, taking titles from tabs for anime and from mangaTabs otherwise.
 * Clicking a tab writes its index into selectedTab, which both the selected flag and each TabTitle
 * read.
 */
package app.alvilia.alvilia.ui

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class MediaTabs(
    private val tabs: List<String>,
    private val mangaTabs: List<String>,
    private val selectedMediaType: MutableState<MediaType>,
    private val selectedTab: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
        val availableTabs = if (selectedMediaType.value == MediaType.ANIME) tabs else mangaTabs
        availableTabs.forEachIndexed { index, title ->
            Tab(
                selected = selectedTab.value == index,
                onClick = remember(index) { { selectedTab.value = index } },
                text = {
                    TabTitle(title, index, selectedTab).invoke()
                },
            )
        }
    }
}
