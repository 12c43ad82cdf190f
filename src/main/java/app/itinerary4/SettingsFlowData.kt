/*
 * Bundles the optional booking, the itinerary and optional image paths for settings.
 */
package app.itinerary4

import app.booking.Booking
import galsatia.pgs.com.galsatia.model.Itinerary

data class SettingsFlowData(
    val userData: Booking?,
    val itinerary: Itinerary,
    val backgroundPath: String?,
    val logoPath: String?
)
