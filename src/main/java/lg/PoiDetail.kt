package lg

/** Same class as poi.PoiDetail (a POI with its asset and icon). */
typealias PoiDetail = poi.PoiDetail
