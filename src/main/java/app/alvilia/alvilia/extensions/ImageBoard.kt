package app.alvilia.alvilia.extensions

// A board that serves paged gallery posts
interface ImageBoard {
    val name: String
    val baseUrl: String
    /**
     * Null means the board has no icon, as with the placeholder.
     */
    val iconUrl: String?
    suspend fun getPosts(tags: String, page: Int): List<GalleryPost>
}
