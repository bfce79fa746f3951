/*
 * Parcels a user's id, name and Avatar in that fixed order, with the Avatar writing its own fields
 * after the name. The reader asserts the name with !!, so a null string in that slot throws
 * NullPointerException.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class UserProfile(
    val id: Int,
    val name: String,
    val avatar: Avatar
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        Avatar.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        avatar.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserProfile> {
            override fun createFromParcel(parcel: Parcel) = UserProfile(parcel)
            override fun newArray(size: Int): Array<UserProfile?> = arrayOfNulls(size)
        }
    }
}
