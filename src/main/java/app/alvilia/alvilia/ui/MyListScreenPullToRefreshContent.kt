/*
 * Draws the My List body inside a pull-to-refresh box. The caller owns all the Compose state and
 * passes it in; invoke reads it on every recomposition. MediaTabs receives selectedTab and
 * selectedMediaType as mutable state, while the grid only reads displayedItems.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.alvilia.alvilia.data.MediaListItem

// Content of the pull-to-refresh box: the tab row followed by a spinner, an empty message or the item grid.
internal class MyListScreenPullToRefreshContent(
	private val displayedItems: State<List<MediaListItem>>,
	private val selectedTab: MutableState<Int>,
	private val tabs: List<String>,
	private val mangaTabs: List<String>,
	private val selectedMediaType: MutableState<MediaType>,
	private val isLoading: MutableState<Boolean>,
	private val animeItems: MutableState<List<MediaListItem>>,
	private val mangaItems: MutableState<List<MediaListItem>>,
	private val editingItem: MutableState<MediaListItem?>,
) {
	@Composable
	fun invoke(
		scope: BoxScope,
	) {

		Column(
			modifier = Modifier.fillMaxSize(),
		) {

			// selectedTabIndex comes straight from selectedTab. divider = {} draws nothing under
			// the tabs.
			ScrollableTabRow(
				selectedTabIndex = selectedTab.value,
				containerColor = MaterialTheme.colorScheme.background,
				contentColor = MaterialTheme.colorScheme.primary,
				edgePadding = 16.dp,
				divider = {},
			) {
				// MediaTabs(...) returns something callable, and the trailing () invokes it to
				// emit the tabs inside the row.
				MediaTabs(tabs, mangaTabs, selectedMediaType, selectedTab)()
			}

			// The spinner shows only on a first load, when both lists are still empty. For
			// example, during a refresh with 5 anime items already loaded, the grid or empty text
			// stays on screen instead.
			if (isLoading.value && (animeItems.value.isEmpty() && mangaItems.value.isEmpty())) {
				Box(
					modifier = Modifier.fillMaxSize(),
					contentAlignment = Alignment.Center,
				) {
					CircularProgressIndicator()
				}
			} else if (displayedItems.value.isEmpty()) {
				// verticalScroll makes the empty message scrollable, so a pull gesture on it can
				// reach the surrounding pull-to-refresh box.
				Box(
					modifier = Modifier
						.fillMaxSize()
						.verticalScroll(rememberScrollState()),
					contentAlignment = Alignment.Center,
				) {
					Text("No items found")
				}
			} else {
				// Adaptive fits as many columns of at least 100 dp as the width allows. A 360 dp
				// width minus 16 dp padding per side leaves 328 dp, which gives (328+12)/(100+12)
				// = 3 columns.
				val columns = GridCells.Adaptive(minSize = 100.dp)
				LazyVerticalGrid(
					columns = columns,
					modifier = Modifier.fillMaxSize(),
					contentPadding = PaddingValues(16.dp),
					verticalArrangement = Arrangement.spacedBy(12.dp),
					horizontalArrangement = Arrangement.spacedBy(12.dp),
				) {
					// Each card gets the current media type and an EditItemAction bound to its own
					// item and the shared editingItem.
					items(displayedItems.value) { item ->
						LibraryCard(item, selectedMediaType.value, EditItemAction(item, editingItem))
					}
				}
			}
		}
	}
}
