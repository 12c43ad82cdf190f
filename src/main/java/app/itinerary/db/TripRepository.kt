/*
 * Declares storage for NestedItinerary rows, with writes from EntityWriter. The defaults below
 * only forward to the five abstract queries, so each returns exactly what its target returns for
 * the same id, whatever the parameter is called.
 */
package app.itinerary.db

import app.itinerary.data.EntityWriter

import io.reactivex.Single

interface TripRepository : EntityWriter<NestedItinerary> {

    fun getTrips(tripId: Long): List<NestedItinerary>
    fun observeTrips(tripId: Long): Single<List<NestedItinerary>>
    fun countTrips(backendId: Long): Int
    fun getTripById(tripId: Long): NestedItinerary
    fun getLatestTrip(backendId: Long): NestedItinerary

    fun getNestedItineraries(itineraryId: Long): List<NestedItinerary> = getTrips(itineraryId)
    /** The nesting stored for this location, or null. */
    fun findByLocation(locationId: Long): NestedItinerary? = getLatestTrip(locationId)
    fun countNestings(nestedItineraryId: Long): Int = countTrips(nestedItineraryId)
    /** Deletes the given rows. */
    fun deleteAll(items: List<NestedItinerary>) = removeAll(items)
    /**
     * Returns a Single, so the rows arrive only on subscription.
     */
    fun getNestings(nestedItineraryId: Long) = observeTrips(nestedItineraryId)
}
