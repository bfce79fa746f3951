/*
 * Groups the editable fields of one list entry. Only id and progress are required; status, score,
 * dates, flags, notes and the nested media may all be null.
 */
package app.alvilia.alvilia.data

data class MediaListEntryDetails(
    val id: Int,
    val status: String?,
    val progress: Int,
    val progressVolumes: Int?,
    val score: Double?,
    val repeat: Int?,
    val priority: Int?,
    val notes: String?,
    val `private`: Boolean?,
    val hiddenFromStatusLists: Boolean?,
    val startedAt: DateInfo?,
    val completedAt: DateInfo?,
    val media: Media?
)
