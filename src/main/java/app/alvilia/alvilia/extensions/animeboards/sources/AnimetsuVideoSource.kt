/*
 * Describes one video stream by URL, type and quality; the subtitle list defaults to empty when
 * not given.
 */
package app.alvilia.alvilia.extensions.animeboards.sources

data class AnimetsuVideoSource(
    val url: String,
    val type: String,
    val quality: String,
    val subtitles: List<AnimetsuSubtitle> = emptyList()
)
