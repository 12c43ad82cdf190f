/*
 * Builds path strings under one base directory for POI icons, per-map tile folders, offline map
 * databases and per-trip POI folders. Parts are joined by plain string concatenation and nothing
 * is normalized, so the base is expected to have no trailing slash. For example, base
 * "/data/files" with icon 7 gives "/data/files/poi_icon/7.png".
 */
package app.storage

import java.io.File

class MapFilePaths(filesDirectoryPath: String) {
    val basePath = filesDirectoryPath

    val poiIconDir = "/poi_icon/"
    val pngExtension = ".png"
    val jpgExtension = ".jpg"
    val dbExtension = ".db"
    private val defaultMapImageName = "map" + jpgExtension
    fun getDefaultMapImageName(): String {
        return defaultMapImageName
    }

    fun getPoiIconDirectory(): String {
        return "$basePath$poiIconDir"
    }

    fun getPoiIconPath(iconId: Int): String {
        return getPoiIconDirectory() + iconId + pngExtension
    }
    fun getPoiIconPathByName(iconName: String) =
        getPoiIconDirectory() + iconName + pngExtension

    fun getTileDirectory(mapId: Long) =
        "$basePath/$mapId"

    /** The itinerary's own file directory (same path as its tile directory). */
    fun getItineraryDirectory(itineraryId: Long) = getTileDirectory(itineraryId)
    /**
     * Itinerary and tile directories share one path, so deleteTileDirectory with the same id also
     * removes that itinerary's files.
     */
    fun getItineraryPath(itineraryId: Long) = getTileDirectory(itineraryId)

    fun deleteTileDirectory(mapId: Long) {
        deleteRecursively(File(getTileDirectory(mapId)))
    }

    // Offline map_cache
    val offlineMapDir = "/offline_map/"
    private val offlineMapPrefix = "mapbox_offline_"
    fun getOfflineMapDirectory(): String {
        return "$basePath$offlineMapDir"
    }

    /**
     * Gives only the file name, without a directory. For example, id 42 gives the prefix followed
     * by "42.db", to be joined with getOfflineMapDirectory.
     */
    fun getOfflineMapDbName(mapid: Long): String {
        return "$offlineMapPrefix$mapid$dbExtension"
    }

    fun getPoiDirectory(tripId: Int) =
        "$basePath/poi/$tripId"
}
