/*
 * Value type for one post returned by ImageBoard.getPosts; aspect ratio defaults to 1 and headers
 * to empty.
 */
package app.alvilia.alvilia.extensions

data class GalleryPost(
    val id: String,
    val previewUrl: String,
    val sampleUrl: String,
    val fullUrl: String,
    val tags: List<String>,
    val aspectRatio: Float = 1f,
    val headers: Map<String, String> = emptyMap()
)
