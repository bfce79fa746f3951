/*
 * Wraps the episode number of an upcoming airing and writes it to a Parcel as a single int.
 * createFromParcel reads that one int back to rebuild the object, so writing any extra field would
 * need a matching read.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class NextAiringEpisode(
    val episode: Int
) : Parcelable {
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(episode)
    }
    
    companion object CREATOR : Parcelable.Creator<NextAiringEpisode> {
        override fun createFromParcel(parcel: Parcel): NextAiringEpisode {
            return NextAiringEpisode(parcel.readInt())
        }
        
        override fun newArray(size: Int): Array<NextAiringEpisode?> {
            return arrayOfNulls(size)
        }
    }
}
