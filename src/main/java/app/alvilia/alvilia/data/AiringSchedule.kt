/*
 * A Parcelable airing entry pairs an episode number and its airing time with the media it belongs
 * to. The media is written inline into the same parcel.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class AiringSchedule(
    val id: Int,
    val airingAt: Long,
    val episode: Int,
    val media: AnimeMedia
) : Parcelable {
    /**
     * The reads must follow writeToParcel's order exactly. The media is read with no presence
     * marker, so it must always have been written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        AnimeMedia.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeLong(airingAt)
        parcel.writeInt(episode)
        media.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AiringSchedule> {
        override fun createFromParcel(parcel: Parcel): AiringSchedule {
            return AiringSchedule(parcel)
        }
        override fun newArray(size: Int): Array<AiringSchedule?> = arrayOfNulls(size)
    }
}
