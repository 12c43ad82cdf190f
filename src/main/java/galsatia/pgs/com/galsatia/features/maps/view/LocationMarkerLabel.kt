package galsatia.pgs.com.galsatia.features.maps.view

import android.graphics.Bitmap
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.maps.Style

/**
 * Adds the label bitmap of a location marker to the style, keyed by the marker's id.
 */
class LocationMarkerLabel(
    private val style: Style,
    private val feature: Feature,
    private val bitmap: Bitmap,
) {
    fun addLabel() {
        val markerId = feature.getStringProperty("location_marker_id")
        // The image name is a fixed prefix plus the marker's id, so each location marker gets its
        // own label image.
        style.addImage("location_marker_label_layer_$markerId", bitmap)
    }
}
