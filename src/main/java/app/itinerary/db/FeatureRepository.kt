/*
 * Stores features per trip and syncs them from a backend response, with writes coming from
 * EntityWriter. updateFeatures wraps its work in Observable.fromCallable, so nothing runs until
 * subscription. It then removes stored features whose backendId the response lacks and upserts
 * each converted response feature.
 */
package app.itinerary.db

import app.itinerary.data.EntityWriter

import io.reactivex.Observable
import io.reactivex.Single

import galsatia.pgs.com.galsatia.components.network.model.nesting.FeatureResponse

interface FeatureRepository : EntityWriter<Feature> {

    fun findFeature(tripId: Long, backendId: Long): Feature?
    fun updateFeatures(tripId: Long, features: List<FeatureResponse>): Observable<Unit> = Observable
        .fromCallable {
            // features of the trip that the response no longer contains
            getItemsForTrip(tripId)
                .filter { feature -> features.none { it.backendId == feature.backendId } }
                .let(this::removeAll)

            // Runs after the stale features are handed to removeAll.
            features.map { it.toFeature(tripId) }
                .forEach {
                    // A null lookup means the feature is not stored yet, so it is inserted; a
                    // backendId already stored is updated instead.
                    if (findFeature(tripId, it.backendId) == null) {
                        insert(it)
                    } else {
                        update(it)
                    }
                }
        }
    fun getItemsForTrip(tripId: Long): List<Feature>

    fun getFeatures(tripId: Long): List<Feature> = getItemsForTrip(tripId)
    fun insertFeatures(features: List<Feature>): Single<List<Long>> = insertAll(features)
    /** Deletes the given features. */
    fun deleteAll(features: List<Feature>) = removeAll(features)
}
