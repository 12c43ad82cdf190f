package poi

/** Same factory as lg.PoiItemFactory: MapDetailItemFactory.create(poi, asset, distance). */
typealias MapDetailItemFactory = lg.PoiItemFactory
