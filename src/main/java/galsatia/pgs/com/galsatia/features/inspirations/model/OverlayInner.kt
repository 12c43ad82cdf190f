/*
 * Holds one overlay entry's description, image path and position. It writes them to a Parcel as
 * two strings and then an int, and createFromParcel reads them back in that same order. Overlay
 * writes and reads these entries inline inside its own parcel, so changing the field order here
 * shifts everything after it in an Overlay parcel. Equality and hashing cover all three fields.
 */
package galsatia.pgs.com.galsatia.features.inspirations.model

import android.os.Parcel
import android.os.Parcelable

class OverlayInner(
        var description: String? = null,
        var imagePath: String? = null,
        var position: Int = 0
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(description)
        out.writeString(imagePath)
        out.writeInt(position)
    }

    companion object CREATOR: Parcelable.Creator<OverlayInner> {

        override fun createFromParcel(parcel: Parcel): OverlayInner {
            val description = parcel.readString()
            val imagePath = parcel.readString()
            val position = parcel.readInt()
            return OverlayInner(description,imagePath, position)
        }

        override fun newArray(size: Int): Array<OverlayInner?> {
            return arrayOfNulls(size)
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OverlayInner) return false

        if (description != other.description) return false
        if (imagePath != other.imagePath) return false
        if (position != other.position) return false

        return true
    }

    override fun hashCode(): Int {
        // Null strings count as 0, so an entry with no description or image path still hashes
        // without error.
        var result = description?.hashCode() ?: 0
        result = 31 * result + (imagePath?.hashCode() ?: 0)
        result = 31 * result + position
        return result
    }

    override fun toString(): String {
        return "OverlayInner(description=$description, imagePath=$imagePath, position=$position)"
    }

}
