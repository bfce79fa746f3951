/*
 * Holds one search match: the suffixed id, title, page url and sub or dub.
 */
package app.alvilia.alvilia.extensions.animeboards.sources

data class AnimetsuSearchResult(
    val id: String,
    val title: String,
    val url: String,
    val subOrDub: String
)
