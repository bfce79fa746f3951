/*
 * Records whether another page exists and the current page number, and writes both to a Parcel as
 * two ints in a fixed order.
 */
package app.alvilia.alvilia.data

import android.os.Parcel
import android.os.Parcelable

data class PageInfo(
    val hasNextPage: Boolean,
    val currentPage: Int
) : Parcelable {
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag is stored as 1 or 0. createFromParcel treats any non-zero int as true and must
        // read it before currentPage.
        dest.writeInt(if (hasNextPage) 1 else 0)
        dest.writeInt(currentPage)
    }
    
    companion object CREATOR : Parcelable.Creator<PageInfo> {
        override fun createFromParcel(parcel: Parcel): PageInfo {
            return PageInfo(
                hasNextPage = parcel.readInt() != 0,
                currentPage = parcel.readInt()
            )
        }
        
        override fun newArray(size: Int): Array<PageInfo?> {
            return arrayOfNulls(size)
        }
    }
}
