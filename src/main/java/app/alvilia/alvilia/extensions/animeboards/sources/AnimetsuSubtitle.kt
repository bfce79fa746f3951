/*
 * Pairs a subtitle's language label with its URL.
 */
package app.alvilia.alvilia.extensions.animeboards.sources

data class AnimetsuSubtitle(
    val language: String,
    val url: String
)
