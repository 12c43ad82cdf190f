/*
 * Reads and updates stored Inspiration rows by their reference code, on top of ORMLite's
 * RuntimeExceptionDao. Lookups go through findByReferenceCode, which findByUrl reuses once a link
 * is cut down to its last path segment. Updates either write single columns in the table or copy
 * response fields onto a loaded entity and save it.
 */
package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import galsatia.pgs.com.galsatia.components.network.model.inspiration.InspirationResponse
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class InspirationDao(dao: Dao<Inspiration, Long>) : RuntimeExceptionDao<Inspiration, Long>(dao) {

    fun findByReferenceCode(refNumber: String): Inspiration? {
        try {
            // LIKE is used with no wildcards added, so a plain code matches only itself, but any %
            // or _ inside it acts as a pattern; the first matching row is returned, or null.
            return queryBuilder().where().like("referenceCode", refNumber).queryForFirst()
        } catch (e: SQLException) {
            LogUtils.logError(InspirationDao::class.java, "queryForRefNumber threw exception on: $refNumber")
            LogUtils.logThrowable(e)
            throw RuntimeException(e)
        }
    }

    /**
     * Writes the two columns in the table for every row whose reference code equals refNumber; an
     * Inspiration already loaded in memory keeps its old values.
     */
    fun updateTokens(refNumber: String, token: String, loginId: String) {
        val updateBuilder = updateBuilder()
        updateBuilder.where().eq("referenceCode", refNumber)
        updateBuilder.updateColumnValue("firebaseToken", token)
        updateBuilder.updateColumnValue("loginId", loginId)
        updateBuilder.update()
    }

    /**
     * Only these three fields are copied onto the entity; createOrUpdate then inserts or updates
     * it by id.
     */
    fun updateFromResponse(existingInspiration: Inspiration, data: InspirationResponse): Dao.CreateOrUpdateStatus {
        existingInspiration.operatorCode = data.operatorCode
        existingInspiration.contactEmail = data.contactEmail
        existingInspiration.contactPhoneNumber = data.contactPhoneNumber
        return createOrUpdate(existingInspiration)
    }

    /** The inspiration a push subject names: the reference code, or a link ending with it. */
    fun findByUrl(url: String): Inspiration? = findByReferenceCode(url.substringAfterLast('/'))
}
