package app.alvilia.alvilia.data

import com.google.gson.annotations.SerializedName

// Data payload that corresponds directly to the GraphQL response structure.
data class DataPayload(
    @SerializedName("Page") val page: Page?,
    @SerializedName("Viewer") val viewer: UserProfile?,
    @SerializedName("MediaList") val mediaListEntry: MediaListEntryDetails?,
    @SerializedName("Media") val media: AnimeMedia?
)
