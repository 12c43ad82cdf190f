/*
 * A named feature with an icon path and a main flag. It is parcelled inline by NestedItinerary, so
 * writeToParcel and CREATOR must keep the field order iconPath, name, isMain.
 */
package galsatia.pgs.com.galsatia.features.maps.model

import android.os.Parcel
import android.os.Parcelable

data class Feature(
    val iconPath: String,
    val name: String,
    val isMain: Boolean,
) : Parcelable {

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeString(iconPath)
        dest.writeString(name)
        // The flag is written as 1 or 0 and read back as true for any non-zero int.
        dest.writeInt(if (isMain) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Feature> =
            object : Parcelable.Creator<Feature> {
                override fun createFromParcel(parcel: Parcel) =
                    Feature(
                        iconPath = parcel.readString()!!,
                        name = parcel.readString()!!,
                        isMain = parcel.readInt() != 0
                    )

                override fun newArray(size: Int) = arrayOfNulls<Feature>(size)
            }
    }
}
