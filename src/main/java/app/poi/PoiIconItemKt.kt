package app.poi

import app.itinerary3.PoiItem

/** The POI list's name for an icon's selection flag (same value as isSelected). */
var PoiItem.PoiIconItem.selected: Boolean
    get() = isSelected
    set(value) { isSelected = value }
