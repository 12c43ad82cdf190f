package app.itinerary.db

import app.itinerary.data.EntityWriter

import r9.m_2

import galsatia.pgs.com.galsatia.components.network.model.nesting.FeatureResponse

interface FeatureRepository : EntityWriter<Feature> {

    fun findFeature(tripId: Long, backendId: Long): Feature?
    fun updateFeatures(tripId: Long, features: List<FeatureResponse>): m_2<Unit> = m_2
        .fromCallable {
            // features of the trip that the response no longer contains
            getItemsForTrip(tripId)
                .filter { feature -> features.none { it.backendId == feature.backendId } }
                .let(this::updateAll)

            // Runs after the stale features are handed to updateAll.
            features.map { it.toFeature(tripId) }
                .forEach {
                    // Each item is looked up separately, so a backend id repeated in the response
                    // is inserted once, then updated by later copies.
                    if (findFeature(tripId, it.backendId) == null) {
                        insert(it)
                    } else {
                        update(it)
                    }
                }
        }
    fun getItemsForTrip(tripId: Long): List<Feature>

}
