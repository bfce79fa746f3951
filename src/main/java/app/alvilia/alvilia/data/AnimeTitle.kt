/*
 * Holds the four optional title strings and parcels them in a fixed order, with a helper that
 * picks a display title.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class AnimeTitle(
    val romaji: String?,
    val english: String?,
    val native: String?,
    val userPreferred: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(romaji)
        parcel.writeString(english)
        parcel.writeString(native)
        parcel.writeString(userPreferred)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnimeTitle> {
        override fun createFromParcel(parcel: Parcel): AnimeTitle {
            return AnimeTitle(parcel)
        }

        override fun newArray(size: Int): Array<AnimeTitle?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Falls back from userPreferred to english to romaji, for example null, "Spirited", "Sen"
     * gives "Spirited". All three null gives "Unknown Title". Native is never used.
     */
    fun userPreferred(): String = this.userPreferred ?: this.english ?: this.romaji ?: "Unknown Title"
}
