/*
 * Declares the storage contract for per-itinerary user data, with default methods that look a row
 * up lazily and wrap it, or its Booking form, in a Resource through optional().
 */
package galsatia.com.galsatia.components.database.dao

import app.booking.Booking
import app.booking.toBooking
import app.resource.Resource
import app.resource.optional
import app.entity.DbUserData
import io.reactivex.Completable
import io.reactivex.Single

interface UserDataDao {

    fun delete(userData: DbUserData)

    fun insert(userData: DbUserData): Single<Long>

    fun upsertUserData(itineraryId: Long, name: String?, email: String?, startDate: Long?, endDate: Long?, isPasscodeRequest: Boolean)

    fun deleteUserData(itineraryId: Long)

    fun setUserDataRequested(itineraryId: Long, requested: Boolean): Single<Unit>

    fun observeUserData(itineraryId: Long): Single<Resource<DbUserData>>
            = Single.fromCallable { getUserData(itineraryId).optional() }

    fun getUserData(itineraryId: Long): DbUserData?

    fun observeUserDataDetails(itineraryId: Long): Single<Resource<Booking>>
            = Single.fromCallable {
        getUserData(itineraryId).toBooking().optional()
    }

    /** Stores the user data of its itinerary: a new row, or the existing one updated. */
    fun upsert(dbUserData: DbUserData): Completable
            = Completable.fromCallable {
        // When no row exists for the itinerary, dbUserData is inserted, awaited here with
        // blockingGet; otherwise the existing row takes the name, email, dates and passcode flag
        // of dbUserData.
        if (getUserData(dbUserData.itineraryId) == null) insert(dbUserData).blockingGet() else
        upsertUserData(
                dbUserData.itineraryId,
                dbUserData.name,
                dbUserData.email,
                dbUserData.startTimestamp,
                dbUserData.endTimestamp,
                dbUserData.isPasscodeRequested)
    }

    fun save(dbUserData: DbUserData): Completable = upsert(dbUserData)
    fun deleteForItinerary(itineraryId: Long) = deleteUserData(itineraryId)
    /**
     * Re-wraps only the data of the looked-up Resource, typed as a nullable Booking.
     */
    fun findByItineraryId(itineraryId: Long): Single<Resource<Booking?>> = observeUserDataDetails(itineraryId).map { Resource<Booking?>(it.data) }
}
