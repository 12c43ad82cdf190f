package poi

/** Same factory as features.maps.model.PoiItemFactory: MapDetailItemFactory.create(poi, asset, distance). */
typealias MapDetailItemFactory = galsatia.pgs.com.galsatia.features.maps.model.PoiItemFactory
