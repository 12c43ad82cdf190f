/*
 * Reconciles an itinerary's stored flights with flight alert results. Stored flights absent from
 * the results are deleted along with their map assets and notifications, and the rest are inserted
 * or updated. syncFlights stamps the itinerary's flight update time, flattens the alerts' flights
 * and hands them to upsertFlights, which passes each one through upsertFlight. Deletions happen at
 * call time, while inserts and updates run only when the returned Single is subscribed.
 * syncFlightsAndDownload also resets the itinerary's "flights" progress after a successful sync.
 */
package app.sync

import javax.inject.Inject
import javax.inject.Singleton

import app.itinerary.ItineraryTaskManager
import app.notifications.scheduler.NotificationScheduler
import io.reactivex.Observable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.network.model.flights.FlightAlertJson
import galsatia.pgs.com.galsatia.components.network.model.flights.FlightJson
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.rx.observables.createAsset
import galsatia.pgs.com.galsatia.rx.observables.deleteAsset
import galsatia.pgs.com.galsatia.rx.observables.updateAssetUrl
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

@Singleton
class FlightSyncManager @Inject constructor(private val notificationsHelper: NotificationScheduler, private val database: AppDatabase, private val downloadTaskManager: ItineraryTaskManager) {

    companion object {
        /**
         * Looks up the stored flight by the JSON id to choose between create and update; in both
         * cases a reminder is scheduled for the new row and that row is emitted.
         */
        private fun upsertFlight(itinerary: Itinerary, flightSyncManager: FlightSyncManager, flight: FlightJson): Observable<Flight> {
            val newDbFlight = Flight(flight, itinerary)
            val storedFlight = flightSyncManager.database.flightDao.queryForId(flight.id)
            if (storedFlight == null) {
                LogUtils.logDebug(FlightSyncManager::class.java, "Created flight: $flight")
                // A map asset is created only when a map URL exists, and its id is set on the
                // flight before the insert.
                if (!newDbFlight.mapUrl.isNullOrEmpty()) {
                    val asset: Asset = createAsset(flightSyncManager.database.assetDao, newDbFlight.mapUrl, itinerary, "FLIGHT_MAP")
                    newDbFlight.assetId = asset.id
                }
                flightSyncManager.database.flightDao.create(newDbFlight)
                flightSyncManager.notificationsHelper.scheduleFlightReminder(newDbFlight, itinerary.id)
                Observable.just(newDbFlight)
            } else {
                val oldAsset = storedFlight.assetId?.let { flightSyncManager.database.assetDao.queryForId(it) }
                // Refresh the map asset only when the flight changed or the stored map is missing
                val mapAsset = if (!newDbFlight.mapUrl.isNullOrEmpty() && (storedFlight.lastUpdate != newDbFlight.lastUpdate || storedFlight.mapUrl.isNullOrEmpty() || oldAsset == null)) {
                    // An existing asset is updated with the new URL; otherwise a new asset is
                    // created for the itinerary.
                    if (oldAsset != null) {
                        updateAssetUrl(flightSyncManager.database.assetDao, oldAsset, newDbFlight.mapUrl)
                    } else {
                        createAsset(flightSyncManager.database.assetDao, newDbFlight.mapUrl, itinerary, "FLIGHT_MAP")
                    }
                } else {
                    // When no refresh is needed the old asset is kept, which is null if the flight
                    // had no asset or its row is gone; an empty new map URL also keeps the stored
                    // asset.
                    oldAsset
                }
                // Example: a stored flight with asset 7 and an unchanged lastUpdate keeps assetId
                // 7.
                newDbFlight.assetId = mapAsset?.id
                flightSyncManager.database.flightDao.update(newDbFlight)
                LogUtils.logDebug(FlightSyncManager::class.java, "Updated flight: $flight")

                flightSyncManager.notificationsHelper.scheduleFlightReminder(newDbFlight, itinerary.id)
            }
            return Observable.just(newDbFlight)
        }

        /**
         * Resets the itinerary's progress entry named "flights" through the task manager.
         */
        private fun scheduleFlightsDownload(flightSyncManager: FlightSyncManager, itinerary: Itinerary, ignore: List<Flight>) {
            flightSyncManager.downloadTaskManager.reportProgressReset(itinerary.id, "flights")
        }
    }

    /**
     * Create or update given flights to associate with the given itinerary
     */
    fun createFlights(itinerary: Itinerary, flightAlerts: List<FlightAlertJson>) = createOrUpdateFlights(itinerary, flightAlerts)

    fun createOrUpdateFlights(itinerary: Itinerary, flightAlerts: List<FlightAlertJson>): Single<List<Flight>> {
        return this.syncFlights(itinerary, flightAlerts)
    }

    fun updateFlights(itinerary: Itinerary, flightAlerts: List<FlightAlertJson>) = syncFlights(itinerary, flightAlerts)

    fun syncFlights(itinerary: Itinerary, flightAlerts: List<FlightAlertJson>): Single<List<Flight>> {

        // Try updating itinerary lastFlightsUpdate
        this.database.itineraryDao.updateFlightsUpdateDate(itinerary.id, System.currentTimeMillis())

        // Read before any deletion, so it holds every flight stored for the itinerary.
        val dbFlights = database.flightDao.getByItinerary(itinerary.id)

        // No flight alerts left
        if (flightAlerts.isEmpty() == true) {
            // With no alerts, all flight notifications are cancelled, every stored flight is
            // removed with its map asset, and an empty list is returned.
            notificationsHelper.cancelFlightNotifications(itinerary.id)
            // Delete local flights
            for (flight in dbFlights) {
                this.deleteFlightMap(flight)
                this.database.flightDao.deleteById(flight.id)
            }
            return Single.just(mutableListOf())
        }

        // Extract query result flights
        val flights = mutableListOf<FlightJson>()
        // Alerts with null or empty flight lists add nothing, so non-empty alerts can still yield
        // no flights.
        for (flightAlert: FlightAlertJson in flightAlerts) {
            if (flightAlert.flights?.isNotEmpty() == true) {
                flights.addAll(flightAlert.flights)
            }
        }
        // No flights for this itinerary
        if (flights.isEmpty() == true) {
            notificationsHelper.cancelFlightNotifications(itinerary.id)
            // Delete local flights
            for (flight in dbFlights) {
                this.deleteFlightMap(flight)
                this.database.flightDao.deleteById(flight.id)
            }
            return Single.just(mutableListOf())
        }

        // Example: stored ids 1, 2 and 3 with queried ids 2 and 4 leave 1 and 3 to delete.
        val candidateFlights = mutableListOf<Flight>()
        candidateFlights.addAll(dbFlights)

        // Find flights to delete
        for (flightQueried in flights) {

            // Remove flights to be updated
            // Remaining flights are to be deleted
            val toRemove = mutableListOf<Flight>()
            // Matches are collected first and removed afterwards, because removing from
            // candidateFlights while iterating it would throw.
            for (localFlight in candidateFlights) {
                if (flightQueried.id == localFlight.id) {
                    toRemove.add(localFlight)
                }
            }
            for (remove in toRemove) {
                candidateFlights.remove(remove)
            }
        }
        // Delete local flights
        for (flight in candidateFlights) {
            // Throws if a stored flight has no id.
            notificationsHelper.cancelFlightNotificationById(flight.id!!, itinerary.id)
            this.deleteFlightMap(flight)
            this.database.flightDao.deleteById(flight.id)
        }

        // Update or insert flights
        return upsertFlights(itinerary, flights)
    }

    fun upsertFlights(itinerary: Itinerary, flights: List<FlightJson>): Single<List<Flight>> {
        // Each flight is written only when the Single is subscribed, and an empty list emits an
        // empty result.
        return Observable.fromIterable(flights).flatMap { flight -> upsertFlight(itinerary, this, flight) }.toList()
    }

    /**
     * Returns the result of deleteAsset for the flight's asset, or null when the flight has no
     * asset id or the asset row is missing.
     */
    fun deleteFlightMap(flight: Flight): Int? {
        val assetId = flight.assetId
        return if (assetId != null) {
            database.assetDao.queryForId(assetId)?.let {
                deleteAsset(database.assetDao, it)
            }
        } else {
            null
        }
    }

    fun syncFlightsAndDownload(itinerary: Itinerary, flightAlerts: List<FlightAlertJson>): Single<List<Flight>> {
        // The progress reset runs only on success, after the flights have been written.
        return this.syncFlights(itinerary, flightAlerts).doOnSuccess {
            scheduleFlightsDownload(this, itinerary, it)
        }
    }

}
