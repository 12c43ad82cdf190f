/*
 * Reads and writes reference-code history through the database's reference history DAO, and asks
 * the API to remove this device's token for a code. getLastRefCode picks the row with the latest
 * insertTime, and lastReference wraps that lookup in a Single. moveToLastRecent first passes the
 * code to the Firebase manager and then updates the matching row or creates a new one. SQL errors
 * are logged and turned into a fallback value instead of being thrown.
 */
package galsatia.pgs.com.galsatia.components.services

import android.content.SharedPreferences
import androidx.annotation.Keep
import java.sql.SQLException
import okhttp3.ResponseBody
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.ReferenceHistory
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Entry point for performing all actions with reference history in database
 *
 * @property db - database instance
 */
@Keep
@Singleton
class ReferenceHistoryService @Inject constructor(private val db: AppDatabase,
                              @Named(app.di.PreferenceNames.DEVICE) private val sharedPreferences: SharedPreferences,
                              private val api: GalsatiaApiRequest,
                              private val firebaseManager: FirebaseManager) {

    companion object {
        const val CRASHLYTICS_REF_CODE_KEY = "REF_CODE"
    }

    /**
     * Returns refCode of last added itinerary, or empty one if nothing was found
     */
    fun getLastRefCode(): ReferenceHistory {
        // Sorting insertTime in descending order and taking the first row gives the newest entry.
        // An empty table and an SQLException both end in a ReferenceHistory with an empty code and
        // a false flag, so callers never get null.
        return try {
            db.referenceHistoryDao
                .queryBuilder()
                .orderBy("insertTime", false)
                .queryForFirst()
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            null
        } ?: ReferenceHistory("", false)
    }

    /**
     * Returns reference history for ref number if found in database
     */
    fun getReferenceHistoryByRefNumber(refNumber: String): ReferenceHistory? = try {
        db.referenceHistoryDao
            .queryBuilder().where()
            .eq("refCode", refNumber)
            .queryForFirst()
    } catch (e: SQLException) {
        // A query error is logged as not found and returns null, the same result as when no row
        // matches.
        LogUtils.logWarning(ReferenceHistoryService::class.java, "Reference code not found")
        null
    }

    /**
     * EMits last added refcode resource stored in database
     */
    fun lastReference(): Single<ReferenceHistory> {
        // fromCallable defers the database query until subscription, so it runs on whatever
        // scheduler the subscriber chooses.
        return Single.fromCallable { getLastRefCode() }
    }

    /**
     * Stores refcode in database
     * Then moves it to first if exists, or creates new otherwise
     */
    fun moveToLastRecent(refCode: String, isFached: Boolean): Boolean {
        LogUtils.logInfo(ReferenceHistoryService::class.java, "Moving refcode to last: $refCode")
        var insertedLines = 0
        try {
            // The code is handed to Firebase before the database lookup, so that call has already
            // happened even if the database step then fails.
            firebaseManager.saveRefNumber(refCode)
            val currentValue: ReferenceHistory? = db.referenceHistoryDao
                .queryBuilder()
                .where()
                .eq("refCode", refCode)
                .queryForFirst()
            currentValue?.let {
                LogUtils.logInfo(ReferenceHistoryService::class.java, "Refcode found, updating")
                insertedLines = db.referenceHistoryDao.update(currentValue)
            } ?: run {
                LogUtils.logInfo(ReferenceHistoryService::class.java, "Refcode not found, adding as new")
                val newReferenceHistory = ReferenceHistory(refCode, isFached)
                insertedLines = db.referenceHistoryDao.create(newReferenceHistory)
            }
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
        }
        // insertedLines holds the row count reported by update or create, and success means
        // exactly one row. An exception leaves it at 0, so the method returns false.
        return insertedLines == 1
    }

    fun sendRemoveInfoToServer(refCode: String): Single<ResponseBody> {
        // Because the default is non-null, a missing TOKEN key is read as an empty string, and the
        // !! does not throw.
        val token: String = sharedPreferences.getString("TOKEN", "")!!
        return api.removeTokenForEntry(token, refCode)
    }

}
