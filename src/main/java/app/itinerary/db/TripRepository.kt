package app.itinerary.db

import app.itinerary.data.EntityWriter

import r9.t_2

interface TripRepository : EntityWriter<NestedItinerary> {

    fun getTrips(tripId: Long): List<NestedItinerary>
    fun observeTrips(tripId: Long): t_2<List<NestedItinerary>>
    fun countTrips(backendId: Long): Int
    /**
     * Returns non-null, unlike findFeature, so absence is not signalled by null.
     */
    fun getTripById(tripId: Long): NestedItinerary
    fun getLatestTrip(backendId: Long): NestedItinerary
}
