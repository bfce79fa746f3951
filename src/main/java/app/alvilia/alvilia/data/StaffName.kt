/*
 * Wraps a nullable full name for parceling. writeString and readString carry null as well as text,
 * so the one field round-trips with no presence flag.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class StaffName(val full: String?) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(full)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StaffName> {
            override fun createFromParcel(parcel: Parcel) = StaffName(parcel)
            override fun newArray(size: Int): Array<StaffName?> = arrayOfNulls(size)
        }
    }
}
