/*
 * Bundles an itinerary with optional background and logo image paths and makes the bundle
 * Parcelable. The itinerary goes through Java serialization while the two paths are plain nullable
 * strings, and the creator reads them back in the order writeToParcel wrote them.
 */
package galsatia.pgs.com.galsatia.components.repository.model.nesting

import android.os.Parcel
import android.os.Parcelable
import galsatia.pgs.com.galsatia.model.Itinerary

data class CarouselItinerary(val itinerary: Itinerary,
                        val backgroundPath: String?,
                        val logoPath: String?): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(itinerary)
        out.writeString(backgroundPath)
        out.writeString(logoPath)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CarouselItinerary> = CarouselItineraryCreator()

        private class CarouselItineraryCreator : Parcelable.Creator<CarouselItinerary> {
            override fun createFromParcel(parcel: Parcel): CarouselItinerary {
                // The cast to a non-null Itinerary throws if the first value read is not an
                // Itinerary, so the itinerary must stay first in both methods.
                return CarouselItinerary(parcel.readSerializable() as Itinerary, parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<CarouselItinerary?> {
                return arrayOfNulls(size)
            }

        }
    }
}
