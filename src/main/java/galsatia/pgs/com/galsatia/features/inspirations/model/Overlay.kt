/*
 * Holds a titled, positioned group of OverlayInner entries and turns it into an Android Parcel and
 * back. writeToParcel and CREATOR.createFromParcel must keep the same field order: title,
 * position, a null flag, then the list size and each inner item written inline. Equality and
 * hashing compare all three fields by value.
 */
package galsatia.pgs.com.galsatia.features.inspirations.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class Overlay(
        var title: String? = null,
        var position: Int = 0,
        var overlayImageDbs: List<OverlayInner>? = null): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeInt(position)
        // A 0/1 flag comes before the list, so a null list and an empty list stay distinct after
        // the round trip. For example, two items write 1, then 2, then the fields of both items.
        if (overlayImageDbs == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(overlayImageDbs!!.size)
            for (item in overlayImageDbs!!) {
                // Each item is written inline by its own writeToParcel, not as a typed Parcelable.
                // The reader must therefore call OverlayInner.CREATOR directly, in the same count.
                item.writeToParcel(out, flags)
            }
        }
    }

    companion object CREATOR: Parcelable.Creator<Overlay> {
        override fun createFromParcel(parcel: Parcel): Overlay {
            val title = parcel.readString()
            val position = parcel.readInt()
            var overlayImageDbs: MutableList<OverlayInner>? = null
            // Reads the flag written before the list. A 0 restores null, and any other value is
            // followed by the size.
            val isNull = parcel.readInt()
            if (isNull == 0) {
                overlayImageDbs = null
            } else {
                val size = parcel.readInt()
                overlayImageDbs = ArrayList(size)
                for (i in 0 until size) {
                    val inner = OverlayInner.CREATOR.createFromParcel(parcel)
                    overlayImageDbs.add(inner)
                }
            }
            return Overlay(title, position, overlayImageDbs)
        }

        override fun newArray(size: Int): Array<Overlay?> {
            return arrayOfNulls(size)
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Overlay) return false

        if (title != other.title) return false
        if (position != other.position) return false
        // List equality compares elements in order with OverlayInner.equals. Two overlays read
        // from separate parcels of the same data are therefore equal.
        if (overlayImageDbs != other.overlayImageDbs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + position
        result = 31 * result + (overlayImageDbs?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Overlay(title=$title, position=$position, overlayImageDbs=$overlayImageDbs)"
    }


}
