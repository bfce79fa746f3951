/*
 * Carries one media record through a Parcel so it can be passed between Android components. The
 * secondary constructor reads the fields in exactly the order writeToParcel writes them, so any
 * new field must be added at the same position in both. Nullable numbers and nested objects get a
 * 0/1 presence flag, while strings and the genre list rely on Parcel's own null handling. Title
 * and cover are written with no flag because their types are non-null.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class AnimeMedia(
    val id: Int,
    val title: AnimeTitle,
    val coverImage: AnimeCover,
    val bannerImage: String?,
    val description: String?,
    val averageScore: Int?,
    val format: String?,
    val status: String?,
    val chapters: Int?,
    val volumes: Int?,
    val episodes: Int?,
    val nextAiringEpisode: NextAiringEpisode?,
    val staff: StaffConnection?,
    val genres: List<String>?,
    val characters: CharacterConnection?
) : Parcelable {
    // Nullable values are preceded by a presence flag (0 = null, 1 = value follows)
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        AnimeTitle.CREATOR.createFromParcel(parcel),
        AnimeCover.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { NextAiringEpisode.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { StaffConnection.CREATOR.createFromParcel(parcel) },
        parcel.createStringArrayList(),
        parcel.readInt().takeIf { it != 0 }?.let { CharacterConnection.CREATOR.createFromParcel(parcel) }
    )

    /**
     * Write order is the read order of the Parcel constructor; a swap or skipped flag shifts every
     * later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        title.writeToParcel(parcel, flags)
        coverImage.writeToParcel(parcel, flags)
        parcel.writeString(bannerImage)
        parcel.writeString(description)
        // For example, a score of 85 writes 1 then 85, while null writes only 0, so the reader's
        // takeIf sees 0 and reads nothing more.
        if (averageScore == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(averageScore)
        }
        parcel.writeString(format)
        parcel.writeString(status)
        if (chapters == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(chapters)
        }
        if (volumes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(volumes)
        }
        if (episodes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(episodes)
        }
        if (nextAiringEpisode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            nextAiringEpisode.writeToParcel(parcel, flags)
        }
        if (staff == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            staff.writeToParcel(parcel, flags)
        }
        // No flag here: writeStringList records a null list itself and createStringArrayList gives
        // null back.
        parcel.writeStringList(genres)
        // Characters come last, so the null branch can return right after its 0 flag.
        if (characters == null) {
            parcel.writeInt(0)
            return
        }
        parcel.writeInt(1)
        characters.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild the object and to size arrays of it.
     */
    companion object CREATOR : Parcelable.Creator<AnimeMedia> {
        override fun createFromParcel(parcel: Parcel): AnimeMedia {
            return AnimeMedia(parcel)
        }

        override fun newArray(size: Int): Array<AnimeMedia?> {
            return arrayOfNulls(size)
        }
    }
}
