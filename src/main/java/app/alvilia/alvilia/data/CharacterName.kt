/*
 * Holds a character's optional full name and parcels it as a single string; Parcel's string
 * methods round-trip null, so an absent name reads back as null.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class CharacterName(
    val full: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(full)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CharacterName> {
        override fun createFromParcel(parcel: Parcel) = CharacterName(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CharacterName>(size)
    }
}
