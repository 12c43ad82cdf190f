/*
 * Result of looking up a reference: an itinerary or inspiration, each flagged by newlyLogged, or
 * NotFound carrying the reference number searched for.
 */
package app.itinerary4

import kotlin.Pair
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration

sealed class LookupResult {
    data class ItineraryResult(
        val itinerary: Itinerary,
        val newlyLogged: Boolean,
        val paths: Pair<String?, String?>? = null
    ) : LookupResult()

    data class InspirationResult(
        val inspiration: Inspiration,
        val newlyLogged: Boolean
    ) : LookupResult()

    data class NotFound(
        val refNumber: String
    ) : LookupResult()
}
