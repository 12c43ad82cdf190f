/*
 * Carries a picture's optional headline and local path between Android components by writing both
 * strings to a Parcel, then reading them back in the same order through CREATOR.
 */
package galsatia.pgs.com.galsatia.model.common

import android.os.Parcel
import android.os.Parcelable

data class GalleryPicture(
    val headline: String?,
    val localPath: String
) : Parcelable {

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable framework looks up by
         * that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GalleryPicture> = PictureCreator()

        class PictureCreator : Parcelable.Creator<GalleryPicture> {
            override fun createFromParcel(parcel: Parcel): GalleryPicture {
                // Reads in the order writeToParcel writes; a null localPath in the parcel throws
                // here.
                return GalleryPicture(parcel.readString(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<GalleryPicture?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(headline)
        out.writeString(localPath)
    }
}
