/*
 * Parcels one character edge, made of an optional node and an optional voice actor list. Each is
 * preceded by an int flag, 0 for null or 1 for present, and the list also carries its size before
 * its items.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class CharacterEdge(
    val node: CharacterNode?,
    val voiceActors: List<VoiceActor>?
) : Parcelable {
    /**
     * Field order here must match writeToParcel: the node's flag and body are consumed before the
     * actor flag, so swapping them would misread the stream.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else CharacterNode.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null
        else List(parcel.readInt()) { VoiceActor.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (node == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            node.writeToParcel(parcel, flags)
        }
        if (voiceActors == null) {
            parcel.writeInt(0)
            return
        }
        parcel.writeInt(1)
        parcel.writeInt(voiceActors.size)
        for (actor in voiceActors) {
            actor.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CharacterEdge> {
        override fun createFromParcel(parcel: Parcel) = CharacterEdge(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CharacterEdge>(size)
    }
}
