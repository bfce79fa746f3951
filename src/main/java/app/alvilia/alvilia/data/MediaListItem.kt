/*
 * Carries one list entry with its media and writes it to a Parcel. createFromParcel must read the
 * fields in exactly the order writeToParcel writes them: id, media, progress, status, then the
 * score flag.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class MediaListItem(
    val id: Int,
    val media: AnimeMedia,
    val progress: Int,
    val status: String?,
    val score: Double?
) : Parcelable {
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        // The media writes its own fields inline, so they sit between id and progress in the
        // stream.
        media.writeToParcel(dest, flags)
        dest.writeInt(progress)
        dest.writeString(status)
        // Presence flag precedes the nullable score
        if (score != null) {
            dest.writeInt(1)
            dest.writeDouble(score)
        } else {
            dest.writeInt(0)
        }
    }
    
    companion object CREATOR : Parcelable.Creator<MediaListItem> {
        override fun createFromParcel(parcel: Parcel): MediaListItem {
            val id = parcel.readInt()
            val media = AnimeMedia.CREATOR.createFromParcel(parcel)
            val progress = parcel.readInt()
            val status = parcel.readString()
            val hasScore = parcel.readInt()
            // Any non-zero flag means a double follows; a zero flag leaves the score null without
            // reading anything more.
            val score = if (hasScore != 0) parcel.readDouble() else null
            return MediaListItem(id, media, progress, status, score)
        }
        
        override fun newArray(size: Int): Array<MediaListItem?> {
            return arrayOfNulls(size)
        }
    }
}
