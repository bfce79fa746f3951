/*
 * Holds one StaffName and parcels it by delegation. writeToParcel lets the name write its own
 * fields, and the parcel constructor reads them back through StaffName.CREATOR. No tag precedes
 * the name, so this type's layout is exactly StaffName's.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class StaffNode(val name: StaffName) : Parcelable {
    constructor(parcel: Parcel) : this(
        StaffName.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        name.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StaffNode> {
            override fun createFromParcel(parcel: Parcel) = StaffNode(parcel)
            override fun newArray(size: Int): Array<StaffNode?> = arrayOfNulls(size)
        }
    }
}
