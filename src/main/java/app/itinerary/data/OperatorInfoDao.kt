/*
 * Declares storage for operator info per itinerary and adds response handling as default methods.
 * insertResponse looks up the stored row to choose between update and insert. The Async variants
 * run the same work inside a Single on subscribe.
 */
package app.itinerary.data

import app.entity.DbOperatorInfo
import io.reactivex.Single
import app.resource.Resource
import app.resource.optional
import galsatia.pgs.com.galsatia.components.network.model.OperatorInfoResponse

interface OperatorInfoDao {
    fun insert(operatorInfo: DbOperatorInfo)

    /**
     * Updates the stored operator info of the itinerary, or inserts it when there is none yet.
     */
    fun insertResponse(response: OperatorInfoResponse?, itineraryId: Long): Unit? = response?.let {
        // Reusing the stored id makes update target the existing row. A null response skips all of
        // this and returns null.
        val existingOperatorInfo = getByItineraryId(itineraryId)
        if (existingOperatorInfo != null) {
            update(it.toEntityWithId(itineraryId, existingOperatorInfo.id))
        } else {
            insert(it.toEntity(itineraryId))
        }
    }

    /**
     * This always inserts, without a lookup. Because the Callable returns Unit, the lambda's
     * result is coerced, so a null response still emits Unit.
     */
    fun insertResponseAsync(response: OperatorInfoResponse?, itineraryId: Long): Single<Unit> =
        Single.fromCallable<Unit> {
            response?.let {
                insert(it.toEntity(itineraryId))
            }
        }

    fun upsertResponseAsync(response: OperatorInfoResponse?, itineraryId: Long): Single<Unit> =
        Single.fromCallable<Unit> {
            insertResponse(response, itineraryId)
        }

    fun update(operatorInfo: DbOperatorInfo)

    fun getByItineraryId(itineraryId: Long): DbOperatorInfo?

    fun getOptionalAsync(itineraryId: Long): Single<Resource<DbOperatorInfo>> = Single
            .fromCallable {
                getByItineraryId(itineraryId).optional()
            }

    fun deleteByItinerary(itineraryId: Long)

    /**
     * createOperatorInfo only inserts, while updateOperatorInfo takes the
     * lookup-then-update-or-insert path.
     */
    fun createOperatorInfo(response: OperatorInfoResponse?, itineraryId: Long): Single<Unit> = insertResponseAsync(response, itineraryId)

    fun updateOperatorInfo(response: OperatorInfoResponse?, itineraryId: Long): Single<Unit> = upsertResponseAsync(response, itineraryId)

    fun deleteForItinerary(itineraryId: Long) = deleteByItinerary(itineraryId)
}
