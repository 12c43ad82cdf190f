/*
 * Items for a map detail view, each exposing an id, a name and optional coordinates through the
 * sealed base. Poi carries point-of-interest data plus accessor aliases over its own fields.
 * LocationItem derives the base values from a Location and can be parcelled together with an
 * optional NestedItinerary.
 */
package galsatia.pgs.com.galsatia.features.maps.model

import android.os.Parcel
import android.os.Parcelable
import com.mapbox.mapboxsdk.geometry.LatLng
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.Location

sealed class MapDetailItem(
    open val id: Long,
    open val name: String,
    open val latLng: LatLng?,
) {

    data class Poi(
        override val id: Long,
        override val name: String,
        override val latLng: LatLng?,
        val description: String?,
        val fileUrl: String?,
        val webpageUrl: String?,
        val iconId: Int,
        val iconLabel: String,
        val asset: Asset?,
        val distance: Double?
    ) : MapDetailItem(id, name, latLng) {
        /** The web page to show, if any. */
        val url: String? get() = webpageUrl
        /** The document (PDF or image) url, if any. */
        val title: String? get() = fileUrl
        /** The icon id the icon bar filters on. */
        val poiId: Int get() = iconId
        /** Detail items are ordered by distance when it is known. */
        val sortOrder: Double? get() = distance
    }

    /**
     * The base id comes from location.id.toLong(). A LatLng is built only when latitude and
     * longitude are both non-null; otherwise latLng is null.
     */
    data class LocationItem(
        val location: Location,
        val nestedItinerary: NestedItinerary?,
    ) : MapDetailItem(location.id.toLong(), location.name, location.latitude?.let { lat -> location.longitude?.let { LatLng(lat, it) } }), Parcelable {

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            // Location is written with writeSerializable and cast back on read, so it must be
            // Serializable.
            dest.writeSerializable(location)
            // A 0/1 marker comes before the optional itinerary, so the reader knows whether
            // itinerary fields follow.
            if (nestedItinerary == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                nestedItinerary.writeToParcel(dest, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LocationItem> =
                object : Parcelable.Creator<LocationItem> {
                    override fun createFromParcel(parcel: Parcel) =
                        LocationItem(
                            location = parcel.readSerializable() as Location,
                            nestedItinerary = if (parcel.readInt() == 0) null else NestedItinerary.CREATOR.createFromParcel(parcel)
                        )

                    override fun newArray(size: Int) = arrayOfNulls<LocationItem>(size)
                }
        }
    }

}
