/*
 * Wraps a nullable list of character edges so it can pass through an Android Parcel, with each
 * edge written into the same parcel rather than nested as its own parcelable.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class CharacterConnection(
    val edges: List<CharacterEdge>?
) : Parcelable {
    /**
     * Reads must mirror writeToParcel exactly: a zero flag yields null, otherwise the next int
     * sizes a list that the edge creator fills in order.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null
        else List(parcel.readInt()) { CharacterEdge.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A presence flag, then the size and each edge written inline
        if (edges == null) {
            parcel.writeInt(0)
            return
        }
        parcel.writeInt(1)
        parcel.writeInt(edges.size)
        for (edge in edges) {
            edge.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CharacterConnection> {
        override fun createFromParcel(parcel: Parcel) = CharacterConnection(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CharacterConnection>(size)
    }
}
