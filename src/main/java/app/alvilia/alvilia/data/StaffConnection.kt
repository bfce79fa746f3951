/*
 * Carries an optional list of StaffNode values across a Parcel. The writer puts a presence flag
 * first, then the count, then each node's own fields. The parcel constructor reads them back in
 * the same order, so both sides must change together.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class StaffConnection(val nodes: List<StaffNode>?) : Parcelable {
    // A leading flag marks whether the list is present; nodes are written inline.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { StaffNode.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null list writes only the 0 flag. An empty list writes 1 and then size 0, so the
        // reader rebuilds an empty list rather than null.
        if (nodes == null) {
            dest.writeInt(0)
            return
        }
        dest.writeInt(1)
        dest.writeInt(nodes.size)
        for (node in nodes) {
            node.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StaffConnection> {
            override fun createFromParcel(parcel: Parcel) = StaffConnection(parcel)
            override fun newArray(size: Int): Array<StaffConnection?> = arrayOfNulls(size)
        }
    }
}
