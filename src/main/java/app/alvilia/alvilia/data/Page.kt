/*
 * Holds one page of results; the page info and every list may be null.
 */
package app.alvilia.alvilia.data

data class Page(
    val pageInfo: PageInfo?,
    val media: List<AnimeMedia>?,
    val mediaList: List<MediaListItem>?,
    val airingSchedules: List<AiringSchedule>?
)
