/*
 * Parcels a nested itinerary with its id, two optional descriptions, gallery images and features.
 * Each list is written as its size followed by its items, each item written by its own
 * writeToParcel. createFromParcel reads the same sequence back, so changing the order on one side
 * breaks the other.
 */
package galsatia.pgs.com.galsatia.features.maps.model

import android.os.Parcel
import android.os.Parcelable
import galsatia.pgs.com.galsatia.model.common.GalleryPicture

data class NestedItinerary(
    val nestedItineraryId: Long,
    val shortDescription: String?,
    val fullDescription: String?,
    val images: List<GalleryPicture>,
    val features: List<Feature>,
) : Parcelable {
    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeLong(nestedItineraryId)
        dest.writeString(shortDescription)
        dest.writeString(fullDescription)
        // The size prefix tells the reader how many images to read; two images and one feature are
        // written as 2, image, image, 1, feature.
        dest.writeInt(images.size)
        images.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeInt(features.size)
        // Features follow the images and are read only after every image has been consumed.
        features.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NestedItinerary> {
            override fun createFromParcel(parcel: Parcel): NestedItinerary {
                val nestedItineraryId = parcel.readLong()
                val shortDescription = parcel.readString()
                val fullDescription = parcel.readString()
                val imagesSize = parcel.readInt()
                // The list is presized to the parcelled count and then filled by the loop below.
                val images = ArrayList<GalleryPicture>(imagesSize)
                repeat(imagesSize) {
                    images.add(GalleryPicture.CREATOR.createFromParcel(parcel))
                }
                val featuresSize = parcel.readInt()
                val features = ArrayList<Feature>(featuresSize)
                repeat(featuresSize) {
                    // Each Feature is read in the field order that Feature.writeToParcel wrote it.
                    features.add(Feature.CREATOR.createFromParcel(parcel))
                }
                return NestedItinerary(
                    nestedItineraryId = nestedItineraryId,
                    shortDescription = shortDescription,
                    fullDescription = fullDescription,
                    images = images,
                    features = features,
                )
            }

            override fun newArray(size: Int): Array<NestedItinerary?> = arrayOfNulls(size)
        }
    }
}
