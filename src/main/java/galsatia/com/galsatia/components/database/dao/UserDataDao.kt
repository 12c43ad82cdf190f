package galsatia.com.galsatia.components.database.dao

import booking.Booking
import booking.toBooking
import common.Optional
import common.optional
import database.BaseDao
import app.entity.DbUserData
import r9.a_2
import r9.t_2

interface UserDataDao: BaseDao<DbUserData> {

    fun insertUserData(userData: DbUserData): t_2<Long>

    fun upsertUserData(itineraryId: Long, name: String, email: String, startDate: Long?, endDate: Long?, isPasscodeRequest: Boolean)

    fun deleteUserData(itineraryId: Long)

    fun setUserDataRequested(itineraryId: Long, requested: Boolean): t_2<Unit>

    fun observeUserDataOptional(itineraryId: Long): t_2<Optional<DbUserData>>
            = t_2.p { getUserData(itineraryId).optional() }

    fun getUserData(itineraryId: Long): DbUserData?

    fun observeUserDataDetails(itineraryId: Long): t_2<Optional<Booking>>
            = t_2.p {
        getUserData(itineraryId).toBooking().optional()
    }

    /**
     * Only these six fields reach the upsert; any other field of dbUserData is not stored by this
     * call.
     */
    fun saveUserDataAsync(dbUserData: DbUserData): a_2
            = a_2.n {
        upsertUserData(
                dbUserData.itineraryId,
                dbUserData.name,
                dbUserData.email,
                dbUserData.startTimestamp,
                dbUserData.endTimestamp,
                dbUserData.isPasscodeRequested)
    }
}
