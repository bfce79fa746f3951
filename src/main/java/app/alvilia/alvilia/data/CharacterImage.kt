/*
 * Holds one optional string named large and parcels it with writeString and readString, which
 * carry null directly, so no separate presence flag is needed.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class CharacterImage(
    val large: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(large)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CharacterImage> {
        override fun createFromParcel(parcel: Parcel) = CharacterImage(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CharacterImage>(size)
    }
}
