package galsatia.pgs.com.galsatia.features.maps.view

import android.graphics.BitmapFactory
import app.itinerary3.PoiItem
import com.mapbox.mapboxsdk.maps.Style
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *  Adds POI icon for POI marker to corresponding style.
 *  The icon file is decoded first; the image is then added on the main thread.
 */
suspend fun addPoiMarkerIcon(item: PoiItem.PoiIconItem, style: Style) {
    // BitmapFactory returns null when the file is missing or cannot be decoded.
    val bitmap = BitmapFactory.decodeFile(
        item.localPath
    )
    // Style changes run on the main thread; a failed decode adds nothing.
    withContext(Dispatchers.Main) {
        bitmap?.let { style.addImage("poi_marker_icon_layer_${item.id}", it) }
    }
}

/** The icon png's bytes (empty when the file is missing; decoding them then gives null). */
val PoiItem.PoiIconItem.bmp: ByteArray
    get() = java.io.File(localPath).takeIf { it.isFile }?.readBytes() ?: ByteArray(0)

/** The POI icon id the marker images are keyed by. */
val PoiItem.PoiIconItem.iconId: Int
    get() = id
