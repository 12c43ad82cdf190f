/*
 * Reads Asset rows through ORMLite query builders, filtering on itinerary_id, type and whether url
 * or localPath is set. Plain getters run the query on the calling thread. The observe methods wrap
 * the same queries in RxJava Singles, so the queries run only when subscribed. Error handling
 * differs per method: some log a SQLException and return null or an empty list, while others let
 * it propagate. The last four functions only forward to earlier methods under other names.
 */
package galsatia.com.galsatia.components.database.dao

import app.resource.optional
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class AssetDao(dao: Dao<Asset, Int>) : RuntimeExceptionDao<Asset, Int>(dao) {

    /**
     * Both itinerary_id and type must match. A failed query is logged and yields null, so callers
     * get null for a failure and an empty list for no matches.
     */
    fun getByItineraryAndType(itineraryId: Long, typeOfAsset: String): List<Asset>? {
        try {
            return queryBuilder().where().eq("itinerary_id", itineraryId)
                    .and()
                    .eq("type", typeOfAsset)
                    .query()
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
        }
        return null
    }

    fun getUrlAssets(itineraryId: Long, typeOfAsset: String): List<Asset> {
        return try {
            // The two POI types return an empty list without querying. Other types return only
            // rows that have a url, and a failed query also yields an empty list.
            if (typeOfAsset == "POI_DOCS" || typeOfAsset == "POI_IMAGE")
                emptyList()
            else queryBuilder().where().eq("itinerary_id", itineraryId)
                    .and()
                    .eq("type", typeOfAsset)
                    .and()
                    .isNotNull("url")
                    .query()

        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            emptyList()
        }

    }

    /**
     * If queryForId finds nothing it returns null, and RxJava 2's fromCallable reports that as an
     * error rather than an empty result.
     */
    fun observeById(assetId: Int): io.reactivex.Single<Asset> {
        return io.reactivex.Single.fromCallable<Asset> { queryForId(assetId) }
    }

    /**
     * Returns the first matching row that has a localPath. Unlike getByItineraryAndType, a
     * SQLException is not caught here.
     */
    fun getFirstLocal(itineraryId: Long, typeOfAsset: String): Asset? {
        return queryBuilder().where()
                .eq("itinerary_id", itineraryId)
                .and()
                .eq("type", typeOfAsset)
                .and()
                .isNotNull("localPath")
                .queryForFirst()
    }

    fun getByPoiId(id: Int): Asset? {
        return queryBuilder().where()
                .eq("poi_id", id)
                .queryForFirst()
    }

    fun getFirstByItineraryAndType(itineraryId: Long, typeOfAsset: String): Asset? {
        return queryBuilder().where().eq("itinerary_id", itineraryId)
                .and()
                .eq("type", typeOfAsset)
                .queryForFirst()
    }

    /**
     * Selects rows with a url but no localPath: an asset with url set and localPath null is
     * returned, one with both set is not.
     */
    fun getPendingDownloads(itineraryId: Long, typeOfAsset: String): List<Asset> {
        return try {
            queryBuilder().where().eq("itinerary_id", itineraryId)
                    .and()
                    .eq("type", typeOfAsset)
                    .and()
                    .isNotNull("url")
                    .and()
                    .isNull("localPath")
                    .query()
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            emptyList()
        }

    }

    fun observeOptionalByType(itineraryId: Long, typeOfAsset: String): io.reactivex.Single<app.resource.Resource<Asset>> {
        // optional() turns the nullable getFirstLocal result into a Resource, so the Single has a
        // value even when nothing matches.
        return io.reactivex.Single.fromCallable<app.resource.Resource<Asset>> { getFirstLocal(itineraryId, typeOfAsset).optional() }
    }

    fun getByInspirationId(inspirationId: Long): List<Asset> {
        return queryBuilder().where().eq("inspiration_id", inspirationId).query()
    }

    /**
     * Ignores the itinerary and returns the first POI_ICONS row in the table, or null when there
     * is none or the query fails.
     */
    val poiIcon: Asset?
        get() {
            try {
                return queryForFirst(queryBuilder().where().eq("type", "POI_ICONS").prepare())
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

            return null
        }

    fun getPoiIconsAsset() = poiIcon
    fun getInspirationAssets(inspirationId: Long) = getByInspirationId(inspirationId)
    fun getDownloadedAsset(itineraryId: Long, typeOfAsset: String) = observeOptionalByType(itineraryId, typeOfAsset)
    fun findAsset(itineraryId: Long, typeOfAsset: String) = getFirstByItineraryAndType(itineraryId, typeOfAsset)
}
