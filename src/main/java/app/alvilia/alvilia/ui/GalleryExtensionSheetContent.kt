/*
 * Shows a selectable list of every board in ExtensionManager.availableBoards and highlights the
 * one held in currentSource. Tapping an entry writes that board into currentSource and
 * ExtensionManager.activeBoard. It then hides the sheet in the supplied scope and clears
 * showExtensionSheet once hiding ends.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.alvilia.alvilia.extensions.ExtensionManager
import app.alvilia.alvilia.extensions.ImageBoard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
internal class GalleryExtensionSheetContent(
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val currentSource: MutableState<ImageBoard>,
    private val showExtensionSheet: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Reading through the delegate inside the composable means a change to currentSource
        // recomposes this body and moves the highlight.
        val selectedBoard by currentSource
        Column(
            modifier = Modifier.padding(bottom = 32.dp)
        ) {
            Text(
                "Select Extension",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(start = 24.dp, top = 8.dp, bottom = 16.dp)
            )
            for (board in ExtensionManager.availableBoards) {
                // Selection uses ImageBoard equality, so a board shows as selected when it equals
                // currentSource's value.
                val isSelected = board == selectedBoard
                NavigationDrawerItem(
                    label = { BoardLabel(board) },
                    selected = isSelected,
                    onClick = {
                        onBoardSelected(
                            board,
                            scope,
                            currentSource,
                            sheetState,
                            showExtensionSheet
                        )
                    },
                    modifier = Modifier.padding(horizontal = 12.dp),
                )
            }
        }
    }

    companion object {
        private fun onBoardSelected(
            board: ImageBoard,
            scope: CoroutineScope,
            currentSource: MutableState<ImageBoard>,
            sheetState: SheetState,
            showExtensionSheet: MutableState<Boolean>,
        ) {
            // The Compose state and ExtensionManager both get the new board before the sheet
            // starts hiding.
            currentSource.value = board
            ExtensionManager.activeBoard = board
            // hide() suspends until the sheet's hide finishes; invokeOnCompletion then clears
            // showExtensionSheet, and it also runs if the coroutine is cancelled, so the flag is
            // cleared either way.
            scope.launch { sheetState.hide() }.invokeOnCompletion { showExtensionSheet.value = false }
        }
    }
}
