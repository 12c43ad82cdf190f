package galsatia.pgs.com.galsatia.model.location

/**
 * A point shown on the trip maps (a location or a point of interest); the offline map is
 * requested for the area around all of them. Coordinates are null when the server sent none.
 */
interface MapPoint {
    val latitude: Double?
    val longitude: Double?
}
