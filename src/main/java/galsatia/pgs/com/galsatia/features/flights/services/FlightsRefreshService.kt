/*
 * Refreshes the flights of one itinerary per start intent and then queues the flight-map download
 * work. onStartCommand takes the itinerary id, ignores it if a refresh for that id is already
 * active, and otherwise loads the itinerary, calls the flights API and passes the response to
 * FlightSyncManager. Each refresh ends in finishDownload, which posts FlightsRefreshCompleteEvent
 * and stops the service once no refresh is left. The service starts in the foreground from
 * onCreate, and an intent extra can drop it out of the foreground.
 */
package galsatia.pgs.com.galsatia.features.flights.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.LongSparseArray
import com.appex.oliverstravels.R
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import dagger.android.AndroidInjection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import app.flights2.FlightsRefreshCompleteEvent
import javax.inject.Inject
import app.services.ServiceLauncher
import app.rx.SimpleSingleObserver
import io.reactivex.Single
import retrofit2.Response
import app.sync.FlightSyncManager
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.network.model.flights.FlightsJsonResponse
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class FlightsRefreshService : Service() {

    /**
     * A placeholder entry in activeDownloads; only its presence matters, it marks an itinerary as
     * being refreshed.
     */
    private class ItineraryDownload(val itineraryId: Long)

    /**
     * Keyed by itinerary id. It is read and changed only in onStartCommand and in the observer
     * callbacks, which are moved to the main thread, so all access happens on the main thread.
     */
    private val activeDownloads = LongSparseArray<ItineraryDownload>()

    @Inject lateinit var db: AppDatabase
    @Inject lateinit var flightsObservables: FlightSyncManager
    @Inject lateinit var api: GalsatiaApiRequest
    @Inject lateinit var notificationManager: NotificationManager
    @Inject lateinit var serviceStarter: ServiceLauncher

    /**
     * Starts true to match the startForeground call in onCreate; each intent can override it, and
     * a missing extra keeps the current value.
     */
    private var isForeground = true
    private lateinit var compositeDisposable: CompositeDisposable

    override fun onCreate() {
        // Injection runs before super.onCreate so the fields are set before any other service code
        // uses them.
        AndroidInjection.inject(this)
        super.onCreate()
        startForegroundNotification()
        compositeDisposable = CompositeDisposable()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing drops any refresh still in flight, so its observer never runs and no
        // completion event is posted for it.
        compositeDisposable.dispose()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // A null intent carries no itinerary id, so nothing is started.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId)
        }
        LogUtils.logInfo(FlightsRefreshService::class.java, "Started service: $startId")
        isForeground = intent.getBooleanExtra(EXTRA_FOREGROUND, isForeground)

        if (!isForeground) {
            // Passing true also removes the notification shown by onCreate.
            stopForeground(true)
        }
        val iId = intent.getLongExtra(EXTRA_ITINERARY_ID, INVALID_ID)
        if (iId == INVALID_ID) {
            return super.onStartCommand(intent, flags, startId)
        }
        val downloadItem = activeDownloads.get(iId)
        if (downloadItem == null) {
            startDownload(iId)
        } else {
            LogUtils.logInfo(FlightsRefreshService::class.java, "Downloading already in progress. Don't start another one")
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun startDownload(itineraryId: Long) {
        LogUtils.logInfo(FlightsRefreshService::class.java, "Preparing download for Itinerary: $itineraryId")
        // The entry is added before the work starts, so a second intent for the same id arriving
        // in the meantime is rejected in onStartCommand.
        activeDownloads.append(itineraryId, ItineraryDownload(itineraryId))
        refreshFlights(itineraryId)
    }

    private fun refreshFlights(itineraryId: Long) {
        // The database read, API call and sync run on the io scheduler, and the result is
        // delivered on the main thread where activeDownloads is kept.
        db
            .itineraryDao
            .observeById(itineraryId)
            .flatMap { itinerary ->
                fetchFlights(this, itinerary)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleSingleObserver<List<Flight>>() {
                override fun onSuccess(result: List<Flight>) {
                    // Map downloads are only queued after the flights were fetched and synced.
                    serviceStarter.enqueueFlightMapsWork(itineraryId)
                    finishDownload(itineraryId, true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    finishDownload(itineraryId, false)
                }

                override fun onSubscribe(d: Disposable) {
                    // Tracking the subscription lets onDestroy cancel it.
                    compositeDisposable.add(d)
                }
            })
    }

    private fun finishDownload(itineraryId: Long, success: Boolean) {
        activeDownloads.remove(itineraryId)
        EventBus.getDefault().post(FlightsRefreshCompleteEvent(itineraryId, success))
        // The service only stops when the last active refresh finishes, so parallel refreshes for
        // different itineraries share one notification and one service.
        if (activeDownloads.size() == 0) {
            if (isForeground) {
                // Passing false keeps the notification while leaving the foreground, so it is then
                // cancelled explicitly by its id.
                stopForeground(false)
                notificationManager.cancel(NOTIFICATION_ID)
            }
            stopSelf()
            LogUtils.logInfo(FlightsRefreshService::class.java, "Service stopped.")
        }
    }

    private fun startForegroundNotification() {
        val appPackageName = applicationContext.packageName
        val notificationIntent = packageManager.getLaunchIntentForPackage(appPackageName)
        val pendingIntent = PendingIntent.getActivity(applicationContext, 0, notificationIntent, 0)
        // Notification channels exist only from Android O on, so older versions get an empty
        // channel id.
        val channelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getString(R.string.flights_refresh_notification_channel_id)
         else ""

        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.flights_notification_title))
            .setColor(ContextCompat.getColor(this,
                R.color.accent_color
            ))
            .build()
        // Called straight from onCreate, so the service is in the foreground before its first
        // onStartCommand.
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val EXTRA_FOREGROUND = "FOREGROUND_KEY"
        const val EXTRA_ITINERARY_ID = "ITINERARY_ID_KEY"
        /**
         * Used as the default when the intent has no itinerary id; such an intent starts nothing.
         */
        const val INVALID_ID: Long = -1

        /**
         * Shared by startForeground and the cancel in finishDownload so both refer to the same
         * notification.
         */
        private const val NOTIFICATION_ID = 65000

        /**
         * The chain runs API call, then unwrap, then save, and an error at any step reaches the
         * observer's onError.
         */
        private fun fetchFlights(
            service: FlightsRefreshService,
            itinerary: Itinerary
        ): Single<List<Flight>> =
            service.api.getFlights(itinerary.refNumber)
                .flatMap { body -> unwrapFlightsBody(body) }
                .flatMap { body -> saveFlights(service, itinerary, body) }

        private fun unwrapFlightsBody(response: Response<FlightsJsonResponse>): Single<FlightsJsonResponse> {
            // An HTTP error or an empty body becomes a Single error, and its message includes the
            // status code.
            if (!response.isSuccessful || response.body() == null) {
                return Single.error(Exception("Response was not successful or body was null. Code: ${response.code()}"))
            }
            return Single.just(response.body())
        }

        private fun saveFlights(
            service: FlightsRefreshService,
            itinerary: Itinerary,
            response: FlightsJsonResponse)
                : Single<List<Flight>> {
            // Only the response's flightAlerts are passed to the sync manager, together with the
            // itinerary they belong to.
            return service.flightsObservables.syncFlightsAndDownload(itinerary, response.flightAlerts)
        }
    }
}
