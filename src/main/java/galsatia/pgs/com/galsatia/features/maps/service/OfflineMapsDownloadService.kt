/*
 * Runs a foreground service that builds offline map data for itineraries: it zips an itinerary's
 * ordered locations with its POIs, posts their coordinates to the offline-map API, downloads the
 * returned file into a per-itinerary path and merges it into the Mapbox offline database. Each
 * running itinerary has a DownloadHolder in downloaders, keyed by itinerary id, which holds its
 * stream's Disposable so stop and restart requests can cancel it. Progress, the running flag and
 * errors are written to ItineraryTaskManager under the mapOffline task. removeDownload ends with
 * stopIfIdle, so the service stops itself once no holder remains.
 */
package galsatia.pgs.com.galsatia.features.maps.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.LongSparseArray
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.di.NamedForLongTimeout
import dagger.android.AndroidInjection
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import com.appex.oliverstravels.R
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import app.itinerary.ItineraryTaskManager
import okhttp3.Call
import okhttp3.Callback
import okio.BufferedSink
import okio.buffer
import okio.sink
import io.reactivex.Observable
import io.reactivex.SingleEmitter
import app.services.ServiceLauncher
import app.storage.MapFilePaths
import app.storage.ensureDirectory
import app.sync.PoiUpdater
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.base.app.BaseApp
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.mapoffline.OfflineMapBody
import galsatia.pgs.com.galsatia.components.network.model.mapoffline.OfflineMapRequest
import galsatia.pgs.com.galsatia.components.network.model.mapoffline.OfflineMapResponse
import galsatia.pgs.com.galsatia.components.network.model.mapoffline.Region
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.location.MapPoint
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class OfflineMapsDownloadService : Service() {

    /**
     * These fields are filled by AndroidInjection in onCreate, so none of them may be read before
     * onCreate runs.
     */
    @Inject lateinit var notificationManager: NotificationManager
    @Inject lateinit var downloadTaskManager: ItineraryTaskManager
    @Inject lateinit var itineraryHolder: ItineraryHolder
    @Inject lateinit var db: AppDatabase
    @Inject lateinit var firebaseManager: FirebaseManager
    @Inject lateinit var poiObservables: PoiUpdater
    @Inject lateinit var internalFileUtils: MapFilePaths
    @Inject lateinit var serviceStarter: ServiceLauncher
    @Inject lateinit var api: OfflineMapRequest
    /**
     * This client is used only by downloadFile to fetch the region file.
     */
    @field:NamedForLongTimeout @Inject lateinit var okHttpClient: OkHttpClient

    /**
     * Assigned in startForegroundNotification during onCreate.
     */
    private lateinit var notificationBuilder: NotificationCompat.Builder
    /**
     * Holds one entry per itinerary that is downloading. A present key turns action 100 into a
     * warning, and an empty map makes stopIfIdle stop the service.
     */
    private val downloaders = LongSparseArray<DownloadHolder>()

    override fun onCreate() {
        // Injection runs first so the injected fields are set before the service goes foreground
        // with notification id 99300.
        AndroidInjection.inject(this)
        super.onCreate()
        startForegroundNotification()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        notificationManager.cancel(99300)
        // disposables lives in the companion, so this disposes every stream still subscribed
        // there.
        disposables.clear()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    /**
     * Dispatches on the STARTER_ACTION_KEY integer. 100 starts one itinerary, 104 restarts it, 101
     * stops it, 102 stops all (the notification's stop button sends 102), and 103 relaunches tasks
     * that are flagged running but have no holder. A null intent or a missing action returns
     * without stopping the service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId)
        }

        LogUtils.logInfo(OfflineMapsDownloadService::class.java, "Started service: $startId")

        val action = intent.getIntExtra("STARTER_ACTION_KEY", -1)
        if (action == -1) {
            return super.onStartCommand(intent, flags, startId)
        }

        // -1 means no id was given; action 100 and restartDownload reject it.
        val itineraryId = intent.getLongExtra("ITINERARY_ID_KEY", -1L)

        when (action) {
            100 -> {
                if (itineraryId == -1L) {
                    LogUtils.logWarning(OfflineMapsDownloadService::class.java, "Starting download but no Itinerary ID was provided.")
                } else if (downloaders.get(itineraryId) != null) {
                    LogUtils.logWarning(OfflineMapsDownloadService::class.java, "Offline maps downloader is already running.")
                } else {
                    startItineraryDownload(itineraryId)
                }
            }
            104 -> restartDownload(itineraryId)
            101 -> {
                LogUtils.logInfo(OfflineMapsDownloadService::class.java, "Stopping download process for Itinerary: $itineraryId")
                stopDownload(itineraryId)
            }
            102 -> {
                LogUtils.logInfo(OfflineMapsDownloadService::class.java, "Stopping download process for all")
                stopAllDownloads()
            }

            103 -> {
                // A task whose mapOffline entry is flagged running but has no holder here is
                // relaunched through serviceStarter rather than started in place.
                var restartedAny = false
                val itineraryTasks = downloadTaskManager.getItineraryTasks()
                for (task in itineraryTasks) {
                    val downloadTask = task.getOrCreateTask("mapOffline")
                    if (downloadTask.isRunning && downloaders.get(task.itineraryId) == null) {
                        LogUtils.logInfo(OfflineMapsDownloadService::class.java, "Restarting offline download for itinerary: ${task.itineraryId}")
                        serviceStarter.startOfflineMapsDownload(task.itineraryId, null)
                        restartedAny = true
                    }
                }
                // If nothing was relaunched, the service stops unless a holder remains.
                if (!restartedAny) {
                    stopIfIdle()
                }
                // Returning here skips the stopIfIdle call below.
                return super.onStartCommand(intent, flags, startId)
            }

        }

        // After actions 100, 101 and 104 the service stops if no holder remains, for example when
        // 100 is rejected for a missing id while nothing runs.
        stopIfIdle()
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * Starts downloading the offline map files for the points of an itinerary.
     */
    private fun startItineraryDownload(itineraryId: Long) {
        LogUtils.logInfo(OfflineMapsDownloadService::class.java, "Preparing download for Itinerary: $itineraryId")
        setDownloading(itineraryId, true)
        updateProgress(itineraryId, 0)
        // The holder must be in downloaders before startDownload, whose onSubscribe stores the
        // Disposable into it and whose doFinally compares against it.
        downloaders.append(itineraryId, DownloadHolder(itineraryId))
        startDownload(itineraryId)
    }

    /**
     * Restarts the download, stopping a running one for the same itinerary first.
     */
    private fun restartDownload(itineraryId: Long) = synchronized(this) {
        if (itineraryId == -1L) {
            LogUtils.logWarning(OfflineMapsDownloadService::class.java, "Restarting download but no Itinerary ID was provided.")
            return@synchronized
        }

        val existingHolder = downloaders.get(itineraryId)
        if (existingHolder != null) {
            LogUtils.logInfo(OfflineMapsDownloadService::class.java, "Stopping and restarting download service.")
            // The old holder is dropped before its stream is disposed and reported as -1, so the
            // old stream's cleanup leaves the new holder alone.
            downloaders.remove(itineraryId)
            existingHolder.disposable?.dispose()
            // The holder is already removed, so this only writes progress -1 before the new run
            // writes 0.
            cancelDownload(itineraryId)
            startItineraryDownload(itineraryId)
        } else {
            startItineraryDownload(itineraryId)
            LogUtils.logInfo(OfflineMapsDownloadService::class.java, "Restarting download service.")
        }
    }

    private fun startDownload(itineraryId: Long) {
        // doFinally also runs on dispose, so it compares against this run's holder. It then
        // deletes files and removes the entry only while this run still owns it, not after a
        // restart put in a new holder.
        val holder = downloaders[itineraryId]
        // Each pair of location and POI lists that is not empty goes through request, response
        // check, file download and merge. retryWhen resubscribes from getItineraryPoints after an
        // OfflineMapException's delay, while any other error ends the stream. Work starts on the
        // io scheduler.
        getItineraryPoints(itineraryId)
            .filter { hasMapPoints(it) }
            .flatMapSingle { requestOfflineMap(it) }
            .flatMap { checkResponse(it) }
            .retryWhen(::retryOnError)
            .flatMapSingle { downloadRegion(itineraryId, it) }
            .flatMapCompletable { mergeRegions(it) }
            // Terminal events are handled on the main thread, where downloaders is also changed.
            .observeOn(Schedulers.from(ContextCompat.getMainExecutor(this)))
            .doFinally { if (downloaders[itineraryId] === holder) deleteDownloadFiles(itineraryId) }
            .subscribeOn(Schedulers.io())
            .subscribe(object : CompletableObserver {
                override fun onComplete() {
                    LogUtils.logInfo(javaClass, "Merged regions.")
                    // This runs once the points stream completes and every merge has finished;
                    // progress 100 also clears the running flag.
                    updateProgress(itineraryId, 100)
                    // This removes the holder, so the doFinally check that follows finds no match
                    // and skips a second delete.
                    deleteDownloadFiles(itineraryId)
                }

                override fun onSubscribe(d: Disposable) {
                    // this sets the stream disposable.
                    downloaders[itineraryId]?.disposable = d
                    disposables.add(d)
                }

                override fun onError(throwable: Throwable) {
                    LogUtils.logThrowable(throwable)
                    // onDownloadFailed reads the holder, so it must run before deleteDownloadFiles
                    // removes it.
                    onDownloadFailed(itineraryId, throwable.message)
                    deleteDownloadFiles(itineraryId)
                }
            })
    }

    private fun deleteDownloadFiles(itineraryId: Long) {
        // The per-itinerary download path is deleted recursively; removeDownload then drops the
        // holder and stops the service if it was the last one.
        val directory = internalFileUtils.getOfflineMapDirectory() + internalFileUtils.getOfflineMapDbName(itineraryId)
        val dbFile = File(directory)
        dbFile.deleteRecursively()
        removeDownload(itineraryId)
    }

    private fun onDownloadFailed(itineraryId: Long, message: String?) {
        // Once the holder is gone, no failure is recorded and the service only stops if idle.
        if (downloaders[itineraryId] == null) {
            LogUtils.logWarning(OfflineMapsDownloadService::class.java, "DataHolder null. Downloader instance already removed.")
            if (downloaders.size() == 0) {
                stopService()
            }
            return
        }
        // Otherwise the running flag is cleared, a failure analytics event is sent with
        // analyticsLabel, and progress -2 is stored with the message wrapped as an Exception, or
        // null if there is none.
        downloadTaskManager.updateTaskFlag(itineraryId, "mapOffline", false)
        firebaseManager.sendItineraryAnalyticsEvent(R.string.ga_event_category_maps, R.string.ga_event_action_maps_offline_download_failed, analyticsLabel)

        val error = if (message == null) null else Exception(message)
        downloadTaskManager.updateTaskProgress(itineraryId, "mapOffline", -2, error)

        val application = application as BaseApp
        // The error notification, id 99301, is posted only while the app reports itself inactive.
        // Tapping it opens the launch activity and dismisses it.
        if (!application.isActive) {
            val launchIntent = packageManager.getLaunchIntentForPackage(applicationContext.packageName)
            val intent = PendingIntent.getActivity(
                applicationContext,
                0,
                launchIntent,
                0
            )
            val error = getString(R.string.error_map_download_notification)
            val notification = NotificationCompat.Builder(
                applicationContext,
                getString(R.string.maps_download_notification_channel_id)
            )
                .setSmallIcon(R.drawable.ic_map_notification)
                .setContentIntent(intent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(error)
                .setColor(ContextCompat.getColor(this, R.color.accent_color))
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(error))
                .build()
            notificationManager.notify(
                99301,
                notification
            )
        }
    }

    private fun downloadRegion(itineraryId: Long, url: String): Single<String> {
        // Every emission writes to the same per-itinerary file, and the okio sink overwrites what
        // the previous region left there.
        val targetFile = getTargetFile(itineraryId)
        return downloadFile(url, targetFile)
    }

    /**
     * Creates the offline map directory and an empty target file when they are missing.
     */
    private fun getTargetFile(itineraryId: Long): File {
        val directory = File(internalFileUtils.getOfflineMapDirectory())
        directory.ensureDirectory()
        val dbFile = File(directory, internalFileUtils.getOfflineMapDbName(itineraryId))
        if (!dbFile.exists()) {
            dbFile.createNewFile()
        }
        return dbFile
    }

    private fun retryOnError(observable: Observable<Throwable>): Observable<Long> {
        // Each error is mapped through retryDelay. A delay timer that fires makes retryWhen
        // resubscribe, and an error observable ends the stream.
        return observable.flatMap { ::retryDelay.invoke(it) }
    }

    private fun retryDelay(error: Throwable): Observable<Long> {
        // An OfflineMapException with retryInSeconds 30 waits 30 seconds before the retry; any
        // other error passes straight through to onError.
        return when (error) {
            is OfflineMapException -> Observable.timer(error.retryInSeconds.toLong(), TimeUnit.SECONDS)
            else -> Observable.error(error)
        }
    }

    /**
     * Bridges OkHttp's asynchronous enqueue to a Single: the body is streamed into target and the
     * absolute path is emitted. A failed call, an unsuccessful response, a null body or a write
     * error each become onError, and a received response is closed on both branches.
     */
    private fun downloadFile(url: String, target: File): Single<String> {
        return Single.create { emitter: SingleEmitter<String> ->
            val request = Request.Builder().url(url).build()
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    emitter.onError(e)
                }
                override fun onResponse(call: Call, response: Response) {
                    if (response.body != null && response.isSuccessful) {
                        try {
                            val sink: BufferedSink = target.sink().buffer()
                            sink.use { it.writeAll(response.body!!.source()) }
                            emitter.onSuccess(target.getAbsolutePath())
                        } catch (e: IOException) {
                            emitter.onError(e)
                        } finally {
                            response.close()
                        }
                    } else {
                        response.close()
                        emitter.onError(Exception("Failed to download file from $url"))
                    }
                }
            })
        }
    }

    private fun mergeRegions(path: String): Completable {
        // Sets the tile count limit to 12000, then merges the downloaded database at path into the
        // app's offline regions; the callback's error string becomes onError.
        return Completable.create { emitter ->
            val offlineManager = OfflineManager.getInstance(this@OfflineMapsDownloadService)
            offlineManager.setOfflineMapboxTileCountLimit(12000L)
            offlineManager.mergeOfflineRegions(path, object : OfflineManager.MergeOfflineRegionsCallback {
                override fun onMerge(offlineRegions: Array<out OfflineRegion>) {
                    emitter.onComplete()
                }

                override fun onError(error: String) {
                    emitter.onError(Exception(error))
                }
            })
        }
    }

    private fun getItineraryPoints(itineraryId: Long): Observable<List<MapPoint>> {
        val locations = db.locationDao.observeOrderedByPosition(itineraryId)
            .toObservable()
        val pois = poiObservables.observePois(itineraryId)
        .toObservable()

        // zip pairs the nth location emission with the nth POI emission and concatenates them,
        // locations first. It emits only once both have emitted, and it completes when either
        // completes.
        return Observable.zip(locations, pois, PointListZipper())
    }

    private fun hasMapPoints(points: List<MapPoint>): Boolean {
        val hasPoints =  points.isNotEmpty()
        return hasPoints
    }

    private fun requestOfflineMap(points: List<MapPoint>): Single<OfflineMapResponse> {
        // Points lacking a latitude or longitude are dropped, so a list made only of such points
        // sends an empty region list.
        val regions: List<Region> = points
            .mapNotNull { Region(it.latitude ?: return@mapNotNull null, it.longitude ?: return@mapNotNull null) }

        val body = OfflineMapBody(
            "3.2.14/Android",
            regions,
            "mapbox://styles/mapbox/outdoors-v11"
        )

        return api.getOfflineMap(body)
    }

    private fun checkResponse(response: OfflineMapResponse): Observable<String> {
        // A non-null retry takes precedence over url and becomes an OfflineMapException carrying
        // that many seconds, which retryDelay turns into a wait.
        if (response.retry != null) {
            return Observable.error(OfflineMapException(response.retry))
        }
        return Observable.just(response.url)
    }

    /**
     * Reached through action 102.
     */
    fun stopAllDownloads() {
        if (downloaders.size() == 0) {
            stopService()
            return
        }

        // The ids are copied first, since cancelling removes entries from downloaders.
        val itineraryIds = LongArray(downloaders.size()) { downloaders.keyAt(it) }
        for (itineraryId in itineraryIds) {
            cancelDownload(itineraryId)
        }

        // Drops any entries the disposals left, for example a holder whose disposable was never
        // set.
        downloaders.clear()
        stopService()
    }

    private fun stopDownload(itineraryId: Long) {
        // With no downloads running, the request only stops the service.
        if (downloaders.size() == 0) {
            stopService()
            return
        }

        // Disposing runs doFinally, which deletes the files; removeDownload then drops the entry
        // and stops the service when none remain.
        cancelDownload(itineraryId)
        removeDownload(itineraryId)
    }

    private fun cancelDownload(itineraryId: Long) {
        // Disposing runs startDownload's doFinally on this thread, which deletes files and removes
        // the holder if the run still owns it. -1 is the progress written on cancellation, against
        // -2 on failure.
        val holder = downloaders[itineraryId]
        holder?.disposable?.dispose()
        downloadTaskManager.updateTaskProgress(itineraryId, "mapOffline", -1)
        LogUtils.logInfo(OfflineMapsDownloadService::class.java, "Stopped download for Itinerary: $itineraryId")
    }

    private fun updateProgress(itineraryId: Long, progress: Int) {
        // Values of 100 or more are stored as 100 and clear the running flag; 120, for example, is
        // stored as 100.
        if (progress >= 100) {
            downloadTaskManager.updateTaskProgress(itineraryId, "mapOffline", 100)
            setDownloading(itineraryId, false)
        } else {
            downloadTaskManager.updateTaskProgress(itineraryId, "mapOffline", progress)
        }
    }

    private fun setDownloading(itineraryId: Long, value: Boolean) {
        downloadTaskManager.updateTaskFlag(itineraryId, "mapOffline", value)
    }

    private fun stopService() {
        // Clearing the shared disposables disposes every running stream before the service leaves
        // the foreground, removes notification 99300 and calls stopSelf.
        disposables.clear()
        stopForeground(true)
        notificationManager.cancel(99300)
        stopSelf()
        LogUtils.logInfo(OfflineMapsDownloadService::class.java, "Service stopped.")
    }

    private fun stopIfIdle() {
        if (downloaders.size() == 0) {
            stopService()
        }
    }

    private fun startForegroundNotification() {
        val launchIntent = packageManager.getLaunchIntentForPackage(applicationContext.packageName)
        val intent = PendingIntent.getActivity(
            applicationContext,
            0,
            launchIntent,
            0
        )
        // The stop button sends action 102 back through onStartCommand, which stops all downloads.
        val stopIntent = Intent(this, OfflineMapsDownloadService::class.java)
        stopIntent.putExtra("STARTER_ACTION_KEY", 102)
        val stopPendingIntent = PendingIntent.getService(this.applicationContext, 0, stopIntent, 0)

        notificationBuilder =
            NotificationCompat.Builder(
                applicationContext,
                getString(R.string.maps_download_notification_channel_id)
            )
                .setSmallIcon(R.drawable.ic_map_notification)
                .setContentIntent(intent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.map_download_notification))
                .setColor(ContextCompat.getColor(this, R.color.accent_color))
                .setProgress(100, 0, true)
                .addAction(
                    R.drawable.ic_close,
                    getString(R.string.map_download_stop_notification_button),
                    stopPendingIntent
                )
        startForeground(99300, notificationBuilder.build())
    }

    private fun removeDownload(itineraryId: Long) {
        try {
            downloaders.remove(itineraryId)
        } catch (ex: Throwable) {
            LogUtils.logWarning(OfflineMapsDownloadService::class.java, "DataHolder for Itinerary was not present.")
        }
        // stopIfIdle runs even if the removal throws.
        stopIfIdle()
    }

    /**
     * Per-itinerary handle whose Disposable is set in onSubscribe and disposed by cancelDownload
     * or restartDownload.
     */
    private class DownloadHolder constructor(itineraryId: Long) {
        var disposable: Disposable? = null
    }

    /**
     * Carries the API's requested retry delay; retryDelay waits retryInSeconds before
     * resubscribing.
     */
    class OfflineMapException constructor(val retryInSeconds: Int) : Exception()

    /**
     * Concatenates the two lists, locations first, by casting both inputs and the result; it is
     * used only with List<MapPoint> streams in getItineraryPoints.
     */
    private class PointListZipper<T1 : Any, T2 : Any, R : Any> : BiFunction<T1, T2, R> {
        override fun apply(points: T1, pois: T2) : R {
            val pList = points as List<MapPoint>
            val newPList = pois as List<MapPoint>
            val zipped = pList + newPList
            return zipped as R
        }

    }

    companion object {
        /**
         * Shared by every instance of the service, so clearing it in onDestroy or stopService
         * disposes all streams added by any instance.
         */
        private val disposables = CompositeDisposable()
        /**
         * Read as the label of the failure analytics event; this class never assigns it.
         */
        var analyticsLabel: String = ""
    }


}
