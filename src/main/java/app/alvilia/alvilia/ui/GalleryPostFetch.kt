/*
 * Fetches one page of posts from the selected board, passing the trimmed search query and the
 * current page number.
 */
package app.alvilia.alvilia.ui

import androidx.compose.runtime.MutableState

import app.alvilia.alvilia.extensions.GalleryPost
import app.alvilia.alvilia.extensions.ImageBoard

internal suspend fun fetchPosts(
    currentSource: MutableState<ImageBoard>,
    searchQuery: MutableState<String>,
    page: MutableState<Int>,
): List<GalleryPost> {
    return currentSource.value.getPosts(
        searchQuery.value.trim(),
        page.value
    )
}
