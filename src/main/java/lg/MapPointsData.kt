package lg

/** Same class as features.maps.model.MapPointsData. */
typealias MapPointsData = galsatia.pgs.com.galsatia.features.maps.model.MapPointsData
