package app.home

import app.entity.DbUserData
import app.entity.Notification
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * The auto-opening (overlay) notification of an itinerary, if any, with what its time is computed
 * from: the itinerary and the guest's stay data (trigger). title is the inspiration's title.
 */
data class AutoOpeningData(
    val notification: Notification?,
    val itinerary: Itinerary,
    val trigger: DbUserData?,
    val title: String?
)
