/*
 * Parcels a character node made of an optional name and an optional image. A 0 or 1 int is written
 * before each, and the nested object's fields follow inline only when the flag is 1.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class CharacterNode(
    val name: CharacterName?,
    val image: CharacterImage?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else CharacterName.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else CharacterImage.CREATOR.createFromParcel(parcel)
    )

    /**
     * Example: a node with a name but no image writes 1, the name string, then 0, and the
     * constructor reads them back in that same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (name == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            name.writeToParcel(parcel, flags)
        }
        if (image == null) {
            parcel.writeInt(0)
            return
        }
        parcel.writeInt(1)
        image.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CharacterNode> {
        override fun createFromParcel(parcel: Parcel) = CharacterNode(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CharacterNode>(size)
    }
}
