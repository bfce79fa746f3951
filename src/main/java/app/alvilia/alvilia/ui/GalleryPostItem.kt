/*
 * Renders one gallery post in a lazy list and starts loading more posts when the list nears its
 * end. Card taps and paging share the same query, page, posts and loading states.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import app.alvilia.alvilia.extensions.GalleryPost
import app.alvilia.alvilia.extensions.ImageBoard

import kotlinx.coroutines.CoroutineScope

internal class GalleryPostItem(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val searchQuery: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val endReached: MutableState<Boolean>,
    private val posts: MutableState<List<GalleryPost>>,
    private val page: MutableState<Int>,
    private val currentSource: MutableState<ImageBoard>,
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Items must hold GalleryPost values here, because any other element fails this cast.
        val post = items[index] as GalleryPost
        // Keyed on scope only, so the click handler is rebuilt only when scope changes.
        val onClick = remember(scope) {
            GalleryPostClick(searchQuery, scope, isLoading, endReached, posts, page, currentSource)
        }
        GalleryCard(post, onClick = onClick)
        // Load the next page once the list is close to its end
        if (index >= posts.value.lastIndex - 15 && !isLoading.value) {
            // With 40 posts lastIndex is 39, so items 24 and beyond reach this call; the isLoading
            // check is what stops each later item from starting another load.
            loadPosts(scope, isLoading, endReached, posts, page, currentSource, searchQuery, reset = false)
        }
    }
}
