/*
 * Parcels a voice actor's optional name and image. Each value is preceded by an int flag: 1 when
 * the value follows, 0 when it is absent. The constructor reads the name's flag and value before
 * the image's, matching writeToParcel.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class VoiceActor(
    val name: StaffName?,
    val image: CharacterImage?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else StaffName.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() != 0) CharacterImage.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // For example, a name with no image writes 1, then the name's fields, then 0.
        if (name != null) {
            dest.writeInt(1)
            name.writeToParcel(dest, flags)
        } else {
            dest.writeInt(0)
        }

        if (image != null) {
            dest.writeInt(1)
            image.writeToParcel(dest, flags)
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VoiceActor> {
            override fun createFromParcel(parcel: Parcel) = VoiceActor(parcel)
            override fun newArray(size: Int): Array<VoiceActor?> = arrayOfNulls(size)
        }
    }
}
