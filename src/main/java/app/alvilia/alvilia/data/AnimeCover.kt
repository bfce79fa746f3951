/*
 * A Parcelable set of cover image URLs in three sizes plus a color string. Every field is nullable
 * and is parcelled in declaration order.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class AnimeCover(val extraLarge: String?,
                      val large: String?,
                      val medium: String?,
                      val color: String?) : Parcelable{
    /**
     * readString and writeString keep nulls, so absent sizes stay null after unparcelling. The
     * order must match writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(extraLarge)
        parcel.writeString(large)
        parcel.writeString(medium)
        parcel.writeString(color)
    }

    /**
     * A return of 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnimeCover> {
        override fun createFromParcel(parcel: Parcel): AnimeCover {
            return AnimeCover(parcel)
        }

        override fun newArray(size: Int): Array<AnimeCover?> {
            return arrayOfNulls(size)
        }
    }
}
