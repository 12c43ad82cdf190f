/*
 * Input to setSettings: locations, the checked location id or null, and the unit.
 */
package app.poi

import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.DistanceUnit

data class SettingsData(
    val locations: List<Location>,
    val selectedLocationId: Int?,
    val selectedDistanceUnit: DistanceUnit
)
