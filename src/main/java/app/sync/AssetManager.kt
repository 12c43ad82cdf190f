/*
 * Reads an itinerary's asset records by type, and replaces the asset of one type when its URL
 * changes. observeAssets chooses a database lookup by asset type, and getAssetsOfTypes runs it
 * once for each requested type. updateAsset removes stale files or records, saves the updated
 * record, then starts a download through downloadAssetObservable and emits the asset from the
 * download result. All of this work happens on subscription, against the injected AppDatabase.
 */
package app.sync

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.OkHttpClient
import app.di.NamedForLongTimeout
import android.text.TextUtils
import app.storage.MapFilePaths
import app.storage.deleteFileIfExists
import app.storage.extractFileName
import io.reactivex.Observable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.rx.observables.deleteAsset
import galsatia.pgs.com.galsatia.rx.observables.downloadAssetObservable
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * galsatiaDatabase is accepted but never stored.
 */
@Singleton
class AssetManager @Inject constructor(
        private val database: AppDatabase,
        @Suppress("UNUSED_PARAMETER") galsatiaDatabase: GalsatiaDatabase,
        private val fileUtils: MapFilePaths,
        @NamedForLongTimeout private val httpClient: OkHttpClient) {

    /**
     * Always succeeds: if the DAO throws a RuntimeException, it is logged and whatever was
     * collected so far is emitted. A failed lookup therefore arrives as an empty or partial list,
     * not as an error.
     */
    fun observeAssets(itineraryId: Long, typeOfAsset: String): Single<List<Asset>> =
            Single.create { emitter ->
                var assets: MutableList<Asset> = ArrayList()
                try {
                    when (typeOfAsset) {
                        "POI_IMAGE", "POI_DOCS" -> database.poiItineraryDao.getByItineraryId(itineraryId).forEach { poiItinerary ->
                            val poi = poiItinerary.poi ?: return@forEach
                            // POI_IMAGE and POI_DOCS share this path and differ only in the branch
                            // taken. It does one lookup per POI on the itinerary, keyed by the POI
                            // id as an Int, and skips rows that have no POI, no asset or an empty
                            // URL.
                            val asset = database.assetDao.getByPoiId(poi.id.toInt())
                            if (asset != null && !asset.url.isNullOrEmpty()) {
                                assets.add(asset)
                            }
                        }
                        "POI_ICONS" -> database.assetDao.poiIcon?.let { assets.add(it) } ?: LogUtils.logWarningGeneral("POI ICONS asset not found")
                        else -> assets = database.assetDao.getUrlAssets(itineraryId, typeOfAsset) as MutableList<Asset>
                    }
                } catch (throwable: RuntimeException) {
                    LogUtils.logThrowable(throwable)
                }
                // Emits a fresh ArrayList, so subscribers never receive the list object the DAO
                // returned in the else branch.
                emitter.onSuccess(ArrayList(assets))
            }

    /**
     * Emits one list for each requested type, not one combined list, after dropping assets with
     * empty URLs. For example, the types A and B give two emissions, and either may be empty.
     * Passing no types completes without emitting.
     */
    fun getAssetsOfTypes(itineraryId: Long, vararg typesOfAsset: String): Observable<List<Asset>> = Observable.fromIterable(typesOfAsset.asList()).flatMap { typeOfAsset ->
        observeAssets(itineraryId, typeOfAsset)
                .toObservable()
                .flatMap { assets -> Observable.fromIterable(assets) }
                .filter { !it.url.isNullOrEmpty() }
                .toList()
                .toObservable()
    }

    fun updateItineraryAsset(url: String?, itinerary: Itinerary, assetType: String) = updateAsset(url, itinerary, assetType)

    /**
     * The number of stored records of this type picks the path. With exactly one record, that
     * record is reused and only its local file is deleted. With zero or several, every record goes
     * through deleteAsset and a new Asset is built. A null url deletes the kept record and emits
     * an empty Asset; any other url saves the record and downloads it.
     */
    fun updateAsset(
            url: String?,
            itinerary: Itinerary,
            assetType: String
    ): Single<Asset> = Single.just(assetType)
            .flatMap {
                var asset: Asset? = null
                // A null itinerary id throws inside flatMap, so subscribers receive it as an error
                // rather than as a crash.
                val assetsToDelete = database.assetDao.getByItineraryAndType(itinerary.id!!, assetType)
                if (assetsToDelete == null) {
                    LogUtils.logThrowable(Exception("No such asset"))
                    // A null list from the DAO ends the Single with IllegalStateException, and
                    // nothing is deleted or saved.
                    return@flatMap Single.error<Asset>(IllegalStateException("No such asset"))
                }
                if (assetsToDelete.size == 1) {
                    // Reusing the single record keeps its database identity; only the file it
                    // pointed to is removed.
                    asset = assetsToDelete[0]
                    if (!TextUtils.isEmpty(asset.localPath)) {
                        deleteFileIfExists(asset.localPath)
                        LogUtils.logInfo(AssetManager::class.java, "removed file ${asset.localPath}")
                    }
                } else {
                    // Here asset stays null, so with zero or several old records the code below
                    // always creates a new record.
                    for (i in assetsToDelete.indices) {
                        val assetToDelete = assetsToDelete[i]
                        deleteAsset(database.assetDao, assetToDelete)
                        LogUtils.logInfo(AssetManager::class.java, "removed $assetToDelete")
                    }
                }
                // With no URL this is a removal: the kept record is deleted and a blank Asset is
                // emitted in place of a downloaded one.
                if (url == null) {
                    database.assetDao.delete(asset)
                    Single.just(Asset())
                } else {
                    if (asset == null) {
                        asset = Asset()
                        asset.setType(assetType)
                        asset.setItinerary(itinerary)
                        asset.setFileName(extractFileName(url))
                        asset.setUrl(url)
                        LogUtils.logInfo(AssetManager::class.java, "created new $asset")
                    } else {
                        // localPath is cleared because the file it named was deleted above.
                        asset.setLocalPath(null)
                        asset.setFileName(extractFileName(url))
                        asset.setUrl(url)
                    }
                    database.assetDao.createOrUpdate(asset)
                    LogUtils.logInfo(AssetManager::class.java, "updated $asset")
                    // The record is saved with its new URL before the download begins, so it
                    // persists whether or not the download succeeds. The emitted value is the
                    // first element of the download's result pair.
                    downloadAssetObservable(
                            fileUtils,
                            database.assetDao,
                            httpClient,
                            asset
                    ).map { downloadResult -> downloadResult.first }
                }
            }
}
