/*
 * Carries episode and chapter counts for a media item; either may be null.
 */
package app.alvilia.alvilia.data

data class Media(
    val episodes: Int?,
    val chapters: Int?
)
