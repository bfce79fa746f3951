/*
 * Wraps one non-null image string for passing through a Parcel.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class Avatar(
    val large: String
) : Parcelable {
    /**
     * The !! throws if the Parcel holds null at this position, so a writer must never leave it
     * empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(large)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Avatar> {
        override fun createFromParcel(parcel: Parcel): Avatar {
            return Avatar(parcel)
        }

        override fun newArray(size: Int): Array<Avatar?> {
            return arrayOfNulls(size)
        }
    }
}
