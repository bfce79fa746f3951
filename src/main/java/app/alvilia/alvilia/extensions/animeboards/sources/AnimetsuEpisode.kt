/*
 * Holds one episode: its id, number, title and an optional url that defaults to empty.
 */
package app.alvilia.alvilia.extensions.animeboards.sources

data class AnimetsuEpisode(
    val id: String,
    val number: Int,
    val title: String,
    val url: String = ""
)
