package poi

import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.PointOfInterests

/**
 * A point of interest as the map and the POI list show it: the POI, its downloaded document or
 * image (null when there is none) and the local path of its icon png.
 */
data class PoiDetail(
    val poi: PointOfInterests,
    val asset: Asset?,
    val iconPath: String,
) {
    /** The icon fields (iconId, iconLabel) are the POI's own. */
    val icon: PointOfInterests
        get() = poi

    /** The icon file, as the icon bar loads it. */
    val localPath: String
        get() = iconPath
}
