/*
 * Keeps asset records in the AssetDao in step with their files on disk, and downloads remote asset
 * files into per-type directories. Downloads go through downloadAssetObservable or
 * tryDownloadAsset into fetchAssetFile. That function asks resolveAssetFile for the target path
 * and downloadFile to stream the HTTP body into it, then the asset's localPath is written back
 * through the DAO. resolveAssetFile may update the record itself when the file name has to be
 * rebuilt from the URL. isLinkExpired compares a URL's Expires query parameter with the current
 * time.
 */
package galsatia.pgs.com.galsatia.rx.observables

import okhttp3.OkHttpClient as HttpClient
import okhttp3.Request
import android.net.Uri
import android.text.TextUtils
import app.storage.MapFilePaths
import app.storage.deleteFileIfExists
import app.storage.ensureDirectory
import app.storage.extractFileName
import app.sync.AssetManager
import java.io.File
import java.io.IOException
import kotlin.Pair
import okio.buffer
import okio.sink
import org.joda.time.DateTime
import io.reactivex.Single as ReminderObservable
import galsatia.com.galsatia.components.database.dao.AssetDao
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import io.reactivex.functions.Function3

/**
 * Creates an asset for the given url and adds it to database before returning
 */
fun AssetDao.createAsset(fileUrl: String, itinerary: Itinerary, type: String): Asset {
    // The file name is taken from the URL now, so resolveAssetFile does not need to rebuild it
    // later.
    val asset = Asset()
    asset.type = type
    asset.url = fileUrl
    asset.itinerary = itinerary
    asset.fileName = extractFileName(fileUrl)

    // The record is persisted before it is returned, so callers receive an asset that is already
    // stored.
    create(asset)

    LogUtils.logInfo(Asset::class.java, "Created " + asset)
    return asset
}

/**
 * Deletes the asset both from database and from disk
 *
 * @return the result of the database delete
 */
fun AssetDao.deleteAsset(asset: Asset) =
        if (!TextUtils.isEmpty(asset.localPath)) {
            // The disk file is removed only when a local path is recorded; the database row is
            // deleted in both branches.
            deleteFileIfExists(asset.localPath)
            delete(asset)
        } else {
            delete(asset)
        }

@Throws(IOException::class)
fun fetchAssetFile(fileUtils: MapFilePaths,
                   assetDao: AssetDao,
                   okHttpClient: HttpClient,
                   asset: Asset): File? {
    // A null from resolveAssetFile (unknown path, missing itinerary or no usable file name)
    // becomes an IOException, which the callers catch.
    val assetFile = resolveAssetFile(fileUtils, assetDao, asset) ?:
            throw IOException("Wrong path ot filename")

    if (!assetFile.exists()) {
        assetFile.createNewFile()
    }

    val assetUrl = asset.url

    // Returns null when the response is unsuccessful or has no body; an IOException from the
    // network or disk propagates instead.
    return downloadFile(okHttpClient, assetUrl, assetFile)
}

@Throws(IOException::class)
fun downloadFile(okHttpClient: HttpClient, url: String, downloadedFile: File): File? {
    val response = okHttpClient.newCall(Request.Builder().url(url).build()).execute()

    if (response.body != null && response.isSuccessful) {
        val bufferedSink = downloadedFile.sink().buffer()

        // The outer use closes the response and the inner use closes the sink, even if writeAll
        // throws partway through the body.
        response.use { bufferedSink.use { it.writeAll(response.body!!.source()) } }

        return downloadedFile
    } else {
        // Closes the response so that a failed or empty response is released without its body
        // being read.
        response.close()
    }

    return null
}

/**
 * Resolves the asset storage file for the passed asset instance
 *
 * @return the resolved [File] or null in case the generated path was invalid
 */
fun resolveAssetFile(internalFileUtils: MapFilePaths,
                     assetDao: AssetDao,
                     asset: Asset): File? {
    // Each type maps to a directory. For example, type POI_IMAGE with asset id 7 gives the POI
    // directory plus "/POI_IMAGE/7", while itinerary images get no id segment, so every asset of
    // that type shares one folder per tile.
    val assetPath: String? = when (asset.type) {
        "POI_ICONS" ->
            internalFileUtils.getPoiIconDirectory()

        "POI_IMAGE",
        "POI_DOCS" -> {
            val poiId = asset.poi.id
            internalFileUtils.getPoiDirectory(poiId.toInt()) + "/" +
                    asset.type + "/" + asset.id
        }

        "ITINERARY_BACKGROUND_IMAGE",
        "ITINERARY_LOGO_IMAGE" -> {
            // A return inside the when exits resolveAssetFile entirely with null, not just this
            // branch.
            if (asset.itinerary == null) {
                return null
            }

            val tileId = asset.itinerary.id
            internalFileUtils.getTileDirectory(tileId) + "/" + asset.type
        }

        "OVERLAY_IMG" -> {
            val tileId = asset.inspiration.id
            internalFileUtils.getTileDirectory(tileId) + "/" +
                    asset.type + "/" + asset.id
        }

        else -> {
            if (asset.itinerary == null) {
                return null
            }

            val tileId = asset.itinerary.id
            internalFileUtils.getTileDirectory(tileId) + "/" +
                    asset.type + "/" + asset.id
        }
    }

    if (TextUtils.isEmpty(assetPath)) {
        LogUtils.logThrowable(Exception("Asset path is empty"))
        return null
    }

    // A file name is required; when it is missing, it can only be recovered from the URL.
    if (TextUtils.isEmpty(asset.fileName) && TextUtils.isEmpty(asset.url)) {
        LogUtils.logThrowable(Exception("Asset file name is null but URL is also a null"))
        return null
    }

    if (TextUtils.isEmpty(asset.fileName)) {
        val assetName = extractFileName(asset.url)
        if (TextUtils.isEmpty(assetName)) {
            LogUtils.logThrowable(Exception("Asset filename was null and can't recreate it from URL"))
            return null
        }

        asset.fileName = assetName
        // The rebuilt file name is persisted so that later resolutions reuse it.
        assetDao.update(asset)
    }

    val parent = File(assetPath)
    parent.ensureDirectory()

    var assetName = asset.fileName

    // FLIGHT_MAP assets ignore their stored file name and always use the default map image name
    // inside their directory.
    if (asset.type == "FLIGHT_MAP") {
        assetName = internalFileUtils.getDefaultMapImageName()
    }

    return File(parent, assetName)
}

/**
 * Tries to download the asset and performs an update call in the DB, returns `false` in case an
 * [IOException] occurred during that process
 *
 * @return `true` in case no exception occurred or `false` in case an exception occurred during
 * that process
 */
fun tryDownloadAsset(fileUtils: MapFilePaths,
                     assetDao: AssetDao,
                     okHttpClient: HttpClient,
                     asset: Asset): Boolean {
    return try {
        val assetFile = fetchAssetFile(fileUtils, assetDao, okHttpClient, asset)

        // If the download returned null, localPath is cleared and the method still returns true,
        // because only an IOException yields false.
        asset.localPath = assetFile?.absolutePath
        assetDao.update(asset)

        true
    } catch (e: IOException) {
        LogUtils.logThrowable(e)

        false
    }
}

fun downloadAssetObservable(internalFileUtils: MapFilePaths,
                            assetDao: AssetDao,
                            okHttpClient: HttpClient,
                            asset: Asset): ReminderObservable<Pair<Asset, File?>> {
    if (TextUtils.isEmpty(asset.url)) {
        LogUtils.logWarning(AssetManager::class.java, "Asset Url is empty")
        // An empty URL short-circuits: there is no download and no DB update, and the emitted file
        // has an empty path.
        return ReminderObservable.just(Pair(asset, File("")))
    }

    return try {
        val assetFile = fetchAssetFile(internalFileUtils, assetDao, okHttpClient, asset)

        asset.localPath = assetFile?.absolutePath
        assetDao.update(asset)

        ReminderObservable.just(Pair(asset, assetFile))
    } catch (e: IOException) {
        LogUtils.logThrowable(e)
        // Unlike tryDownloadAsset, a failure is delivered as an error Single rather than
        // swallowed.
        ReminderObservable.error(e)
    }
}

/**
 * Keeps the argument order, so the result is [asset, asset2, asset3].
 */
fun listOfAssets(asset: Asset, asset2: Asset, asset3: Asset): List<Asset> {
    val list = ArrayList<Asset>()

    list.add(asset)
    list.add(asset2)
    list.add(asset3)

    return list
}


/**
 * Wraps listOfAssets in the three-argument combiner shape RxJava operators such as zip accept.
 */
fun assetListFunction() = Function3<Asset, Asset, Asset, List<Asset>> { t1, t2, t3 ->
    listOfAssets(t1, t2, t3)
}

/** Call forms used by the sync classes: (dao, …) instead of dao.x(…). */
@JvmName("createAssetIn") fun createAsset(assetDao: AssetDao, fileUrl: String, itinerary: Itinerary, type: String) = assetDao.createAsset(fileUrl, itinerary, type)
/**
 * The JvmName annotations are needed because each wrapper compiles to the same JVM signature as
 * its extension function, where the receiver is the first parameter; removeAsset has a different
 * name and needs none.
 */
@JvmName("deleteAssetFrom") fun deleteAsset(assetDao: AssetDao, asset: Asset) = assetDao.deleteAsset(asset)
fun removeAsset(assetDao: AssetDao, asset: Asset) = assetDao.deleteAsset(asset)
@JvmName("updateAssetUrlIn") fun updateAssetUrl(assetDao: AssetDao, asset: Asset, newFileUrl: String) = assetDao.updateAssetUrl(asset, newFileUrl)

/**
 * Groups the download, list-combining and delete entry points under one object.
 */
object AssetDownloads {
    fun download(fileUtils: MapFilePaths, assetDao: AssetDao, okHttpClient: HttpClient, asset: Asset) = downloadAssetObservable(fileUtils, assetDao, okHttpClient, asset)
    fun toAssetList() = assetListFunction()
    fun delete(assetDao: AssetDao, asset: Asset) = assetDao.deleteAsset(asset)
}

/**
 * Updates the asset's url and clears its previously stored file
 */
fun AssetDao.updateAssetUrl(asset: Asset, newFileUrl: String): Asset {
    // Any existing file is deleted and localPath cleared, so the asset counts as not downloaded
    // until it is fetched again from the new URL.
    if (!asset.localPath.isNullOrBlank()) {
        deleteFileIfExists(asset.localPath) // Removes the previous file from storage
    }

    asset.localPath = null // Clears the local path
    asset.url = newFileUrl // Updates url
    asset.fileName = extractFileName(newFileUrl) // Updates file name
    update(asset)

    LogUtils.logInfo(AssetDao::class.java, "Updated $asset")

    return asset
}

/**
 * Returns a boolean indicating if an url is expired or not
 */
fun isLinkExpired(url: String): Boolean {
    var isExpired = false
    val uri = Uri.parse(url)
    // Expires is read as seconds since the epoch; a missing or non-numeric value leaves the link
    // unexpired.
    val linkExpiresTimespamp = uri.getQueryParameter("Expires")

    if (linkExpiresTimespamp != null) {
        val timestamp = linkExpiresTimespamp.toLongOrNull()

        if (timestamp != null) {
            val currentTimestamp = DateTime.now().millis / 1000
            // Example: Expires=1000 checked when the current time is 1500 seconds counts as
            // expired; a value equal to the current second does not.
            if (timestamp < currentTimestamp) {
                isExpired = true

                LogUtils.logThrowable(Exception("Link expired $url, current time: $currentTimestamp"))
            }
        }
    }

    return isExpired
}
