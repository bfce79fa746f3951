/*
 * Groups one server's name and header map with the video sources it offers.
 */
package app.alvilia.alvilia.extensions.animeboards.sources

data class AnimetsuServerResponse(
    val headers: Map<String, String>,
    val server: String,
    val videoSources: List<AnimetsuVideoSource>
)
