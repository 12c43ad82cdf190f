package galsatia.pgs.com.galsatia.features.maps.view

import android.graphics.Bitmap
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.maps.Style

/**
 *  Adds the label bitmap of a POI marker to the style, keyed by the marker's id.
 */
class PoiMarkerLabel(
    private val style: Style,
    private val feature: Feature,
    private val bitmap: Bitmap,
) {
    fun addLabel() {
        val markerId = feature.getStringProperty("poi_marker_id")
        // The image name is a fixed prefix plus the feature's poi_marker_id, so each POI marker
        // gets its own label.
        style.addImage("poi_marker_label_layer_$markerId", bitmap)
    }
}
