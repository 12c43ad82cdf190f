/*
 * Queries and updates stored Itinerary rows and wraps several lookups in RxJava Single, Flowable
 * and Completable sources, so the database work runs when they are subscribed to rather than when
 * they are built. Plain find methods return nulls or lists directly. Update methods either write
 * chosen columns through an update builder, which leaves loaded objects untouched, or change a
 * loaded entity and save it whole with createOrUpdate. The getX and findX members at the end are
 * aliases for the Rx lookups. Reactive wrappers differ in how they handle a missing row: some emit
 * an error, others emit a Resource that may hold null.
 */
package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import app.resource.optional
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class ItineraryDao(dao: Dao<Itinerary, Long>) : RuntimeExceptionDao<Itinerary, Long>(dao) {

    fun count() : Long {
       return this.queryBuilder().countOf()
    }

    fun findByRefNumber(refNum: String) : Itinerary? =
        this.queryBuilder().where().like("refNumber", refNum).queryForFirst()

    /**
     * Returns map of itinerary IDs to the lead names of these itineraries.
     */
    fun getIdToNameMap(itineraryIds: List<Long>) = Flowable.fromCallable {
        // Runs once per subscription and emits a single map; each id maps to lead name and surname
        // joined by one space, e.g. "Ann" and "Lee" give "Ann Lee". Ids with no row are left out
        // of the map.
        this.queryBuilder().where().`in`("_id", itineraryIds).query().map { it.id to "${it.leadName} ${it.leadSurname}" }.toMap()
    }!!

    fun findByLoginId(loginId: String): Itinerary? {
        return queryBuilder()
                .where().eq("loginId", loginId)
                .queryForFirst()
    }

    fun updateGcmToken(refNumber: String, token: String, loginId: String) {
        val updateBuilder = updateBuilder()
        // LIKE is used here, so every row whose refNumber matches the pattern gets the new token
        // and login id.
        updateBuilder.where().like("refNumber", refNumber)
        updateBuilder.updateColumnValue("gcmRegisterId", token)
        updateBuilder.updateColumnValue("loginId", loginId)
        updateBuilder.update()
    }

    fun updateFlightsUpdateDate(id: Long, flightsUpdateDate: Long) {
        val updateBuilder = updateBuilder()
        updateBuilder.where().eq("_id", id)
        updateBuilder.updateColumnValue("flightsUpdateDate", flightsUpdateDate)
        updateBuilder.update()
    }

    fun updateWeatherUpdateDate(id: Long, weatherUpdateDate: Long) {
        val updateBuilder = updateBuilder()
        updateBuilder.where().eq("_id", id)
        updateBuilder.updateColumnValue("weatherUpdateDate", weatherUpdateDate)
        updateBuilder.update()
    }


    /**
     * A missing itinerary, or one with no inspiration, yields null, which is passed into app.resource.Resource
     * rather than failing. SQL errors are logged and then passed on.
     */
    fun observeInspiration(id: Long) = Single.create<app.resource.Resource<Inspiration?>> {
        try {
            it.onSuccess(app.resource.Resource(findInspirationById(id)))
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            it.onError(e)
        }
    }!!

    /**
     * Yields null both when no itinerary has this id and when the itinerary has no inspiration.
     */
    fun findInspirationById(id: Long) = this.queryBuilder().where().eq("_id", id).queryForFirst()?.inspiration

    /**
     * Yields null unless the itinerary exists and its inspiration_id equals inspirationId, so it
     * also checks that the two belong together.
     */
    fun findInspiration(itineraryId: Long, inspirationId: Long) = this.queryBuilder().where().eq("_id", itineraryId).and().eq("inspiration_id", inspirationId).queryForFirst()?.inspiration

    fun getIdNamePairs(inspirationId: Long) =
            queryBuilder().where().eq("inspiration_id", inspirationId).query().map { it.id to it.clientName }

    fun updateFromResponse(existingItinerary: Itinerary, data: ItineraryResponse): Itinerary {
        // fullCode is only ever filled once; a value already stored is kept even if the response
        // differs.
        if (existingItinerary.fullCode == null) {
            existingItinerary.fullCode = data.fullCode
        }
        existingItinerary.type = data.type
        existingItinerary.operatorLogoLastUpdate = data.operatorLogoLastUpdate
        existingItinerary.destination = data.destination
        existingItinerary.travelerName = data.travelerName
        existingItinerary.departureDate = data.departureDate
        existingItinerary.returnDate = data.returnDate
        existingItinerary.photo = data.photo
        existingItinerary.homeScreenDescription = data.homeScreenDescription
        existingItinerary.holidayType = data.holidayType
        existingItinerary.subtitle = data.subtitle
        existingItinerary.destinationDocumentsLabel = data.destinationDocumentsLabel
        // All spaces are removed, e.g. "GMT + 1" becomes "GMT+1"; a null timeZone throws here,
        // after the fields above are already set on the object but before anything is saved.
        existingItinerary.timeZone = data.timeZone!!.replace(" ".toRegex(), "")
        existingItinerary.hideDays = data.isHideDays
        existingItinerary.leadName = data.leadName
        existingItinerary.overviewLabel = data.overviewLabel
        existingItinerary.myJournalLabel = data.myJournalLabel
        existingItinerary.operatorUserFeatureSbi = data.isOperatorUserFeatureSbi
        existingItinerary.operatorUserFeatureNotifications = data.isOperatorUserFeatureNotifications
        existingItinerary.requirePersonalDetails = data.isRequirePersonalDetails
        existingItinerary.longDescription = data.longDescription
        existingItinerary.shortDescription = data.shortDescription
        existingItinerary.analyticsId = data.meta?.analyticsId
        existingItinerary.temperatureScale = data.temperatureScale
        existingItinerary.autoOpeningEnabled = data.isAutoopeningEnabled
        // Each call raises version by one, e.g. 3 becomes 4, whether or not any field changed.
        existingItinerary.version = existingItinerary.version + 1
        createOrUpdate(existingItinerary)
        return existingItinerary
    }

    /**
     * The update runs only on subscription; an SQLException is logged and emitted as the error, so
     * the Completable never completes for it.
     */
    fun renameClient(id: Long, clientNewName: String): Completable = Completable.create {
        try {
            val updateBuilder = updateBuilder()
            updateBuilder.where().eq("_id", id)
            updateBuilder.updateColumnValue("clientName", clientNewName)
            updateBuilder.update()
            it.onComplete()
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            it.onError(e)
        }
    }

    fun setInspirationId(existingItinerary: Itinerary, inspirationId: Long?): Itinerary {
        // Sets the id and saves the whole entity, so any other unsaved changes on
        // existingItinerary are written as well.
        existingItinerary.inspirationId = inspirationId
        createOrUpdate(existingItinerary)
        return existingItinerary
    }

    // Applies the scale to every stored itinerary
    fun updateTemperatureScale(temperatureScale: TemperatureScale) {
        val updateBuilder = updateBuilder()
        // Stores the scale's value, not the enum itself, in the column.
        updateBuilder.updateColumnValue("temperatureScale", temperatureScale.value)
        updateBuilder.update()
    }

    fun getAllOrderedByDeparture() = Single.create<List<Itinerary>> {
        try {
            // Sorted by departureDate ascending, so the earliest departure comes first.
            it.onSuccess(queryBuilder().orderBy("departureDate", true).query())
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            it.onError(e)
        }
    }

    fun getReferenceCode(itineraryId: Long) = Single.create<String> {
        try {
            it.onSuccess(getReferenceCodeById(itineraryId))
        } catch (e: SQLException) {
            // SQL errors are only logged as a warning and an empty string is emitted as a success,
            // so subscribers never receive an error from this Single.
            LogUtils.logWarningGeneral(e.message)
            it.onSuccess("")
        }
    }

    fun getReferenceCodeById(id: Long): String {
        // Matches _id with LIKE against the numeric id; the reference code comes from the linked
        // inspiration, and an empty string is returned when either the itinerary or its
        // inspiration is missing.
        val itinerary = queryBuilder().where().like("_id", id).queryForFirst()
        return if (itinerary != null && itinerary.inspiration != null) {
            itinerary.inspiration.referenceCode
        } else {
            ""
        }
    }


    fun findByIds(ids: List<Long>): List<Itinerary> =
            queryBuilder().where().`in`("_id", ids).query()

    fun observeById(id: Long) = Single.fromCallable<Itinerary> {
        // The row is read before the id is checked, so -1 always raises FirstLoginException, even
        // if a row with that id exists.
        val itinerary = queryForId(id)
        if (id == -1L) {
            throw ItineraryHolder.FirstLoginException
        }
        if (itinerary == null) {
            // A missing row becomes a plain Exception emitted as the Single's error; fromCallable
            // also turns any exception from queryForId into an error.
            throw Exception("Couldn't find Itinerary [$id]")
        } else
            itinerary
    }

    fun observeOptionalById(id: Long) = Single.fromCallable<app.resource.Resource<Itinerary?>> {
        // Unlike observeById, a missing row is not an error here: the Resource is emitted with a
        // null value.
        queryForId(id).optional()
    }

    fun getByReferenceNumber(referenceNumber: String) = Single.create<Itinerary> {
        try {
            val resource = findByRefNumber(referenceNumber)
            if (resource == null) {
                // A missing itinerary is emitted as an error, while an SQL failure is logged and
                // emitted wrapped in IllegalStateException, so callers can tell the two apart by
                // type.
                it.onError(Exception("Couldn't find Itinerary"))
            } else {
                it.onSuccess(resource)
            }
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            it.onError(IllegalStateException(e))
        }
    }!!

    fun getItinerary(referenceNumber: String) = getByReferenceNumber(referenceNumber)

    fun getItinerary(id: Long) = observeById(id)

    fun getItineraryResource(id: Long): Single<app.resource.Resource<Itinerary>> = Single.fromCallable { queryForId(id).optional() }

    /** Only backgroundLastUpdate is written; the in-memory itinerary gets the same value. */
    fun updateBackgroundLastUpdate(itinerary: Itinerary, lastUpdate: Long) {
        // The in-memory field is set before the write, so it holds the new value even if the
        // update then throws.
        itinerary.backgroundLastUpdate = lastUpdate
        val updateBuilder = updateBuilder()
        updateBuilder.where().eq("_id", itinerary.id)
        updateBuilder.updateColumnValue("backgroundLastUpdate", lastUpdate)
        updateBuilder.update()
    }

    /** Forces the database open, so a pending schema upgrade runs now. */
    fun forceUpgrade() {
        countOf()
    }

    /**
     * These aliases differ: getById, getByRefNumber and findByRefCode emit an error on a missing
     * row, while findById emits a Resource that may be empty.
     */
    fun getById(id: Long) = observeById(id)
    fun getByRefNumber(refNumber: String) = getByReferenceNumber(refNumber)
    fun findById(id: Long) = observeOptionalById(id)
    fun findByRefCode(refCode: String) = getByReferenceNumber(refCode)
}
