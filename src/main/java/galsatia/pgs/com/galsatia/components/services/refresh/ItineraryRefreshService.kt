/*
 * Runs background refreshes of itineraries and inspirations, choosing the work from the extras of
 * each incoming intent. An itinerary ref fetches that itinerary, optionally rewriting its stored
 * reference with a new passcode. An inspiration ref reloads one inspiration. A nesting ref
 * re-fetches an itinerary together with its parent, siblings or children when they are due.
 * Results and failures reach the rest of the app as EventBus events. Every subscription goes into
 * one CompositeDisposable created in onCreate and disposed in onDestroy, and the foreground flag
 * set while handling an intent decides whether onDestroy removes the foreground notification.
 */
package galsatia.pgs.com.galsatia.components.services.refresh

import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent
import android.os.IBinder
import dagger.android.AndroidInjection
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import app.services.ServiceLauncher
import app.itinerary.ItineraryTaskManager
import app.background.LastLoginStore
import app.notifications.scheduler.NotificationScheduler
import app.notifications.scheduler.SystemNotificationHelper
import app.itinerary3.ClockProvider
import app.itinerary3.isRefreshNeeded
import app.events.InspirationUpdateEvent
import app.events.ItineraryRefreshEvent
import ui.helpers.CarouselItineraryRepository
import app.rx.BaseObserver
import app.resource.Resource
import tasks.TaskTracker
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.components.services.downloaders.InspirationWorker
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadTask
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.rx.observables.InspirationManager
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class ItineraryRefreshService : IntentService("ItineraryRefreshService") {
    /**
     * Holds the subscriptions of every refresh started by this service. Disposing it in onDestroy
     * cancels any refresh still pending.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * Read from each intent with its previous value as the default, so once it is true it stays
     * true for later intents unless one passes false. It is also passed to getItineraryByRef.
     */
    private var foreground = false

    companion object {
        private const val FOREGROUND_KEY = "FOREGROUND_KEY"

        const val ITINERARY_REF_NUMBER_KEY = "ITINERARY_REF_NUMBER_KEY"
        const val ITINERARY_NEW_PASSCODE_KEY = "ITINERARY_NEW_PASSCODE_KEY"
        const val INSPIRATION_REF_NUMBER_KEY = "INSPIRATION_REF_NUMBER_KEY"
        const val REFRESH_ITINERARY_WITH_NESTINGS_KEY = "REFRESH_ITINERARY_WITH_NESTINGS_KEY"
        const val REFRESH_ITINERARY_WITH_PARENT_ONLY_KEY = "REFRESH_ITINERARY_WITH_PARENT_ONLY_KEY"

        /**
         * Read with a default of true, so an intent without this extra forces the refresh.
         */
        const val FORCE_REFRESH_KEY = "FORCE_REFRESH_KEY"

        /**
         * The same id is used by startForeground and by the cancel in onDestroy, so the two must
         * stay equal.
         */
        private const val NOTIFICATION_ID_ITINERARY = 99200
    }

    @Inject lateinit var notificationManager: NotificationManager
    @Inject lateinit var systemNotificationHelper: SystemNotificationHelper
    @Inject lateinit var notificationChannelHelper: NotificationScheduler
    @Inject lateinit var inspirationObservables: InspirationManager
    @Inject lateinit var itineraryObservables: ItineraryObservables
    @Inject lateinit var db: AppDatabase
    @Inject lateinit var galsatiaDatabase: GalsatiaDatabase
    @Inject lateinit var firebaseManager: FirebaseManager
    @Inject lateinit var downloadTaskManager: ItineraryTaskManager
    @Inject lateinit var serviceStarter: ServiceLauncher
    @Inject lateinit var lastLoggedHolder: LastLoginStore
    @Inject lateinit var referenceHistoryService: ReferenceHistoryService
    @Inject lateinit var nestingUtils : CarouselItineraryRepository
    @Inject lateinit var timeProvider: ClockProvider

    init {
        // Intents are not redelivered if the process is killed mid-refresh; an interrupted refresh
        // is simply dropped.
        setIntentRedelivery(false)
    }

    override fun onCreate() {
        // Injection runs before super.onCreate, so the @Inject fields are set before any other
        // lifecycle code uses them.
        AndroidInjection.inject(this)
        super.onCreate()
        compositeDisposable = CompositeDisposable()
    }

    /**
     * Started only, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        // Offline map downloads are resumed once this service's own subscriptions are disposed.
        serviceStarter.startAllOfflineMapsDownloads()

        TaskTracker.getInstance().release()

        // Only a service that promoted itself in onHandleIntent stops the foreground state and
        // clears its notification.
        if (foreground) {
            stopForeground(true)
            notificationManager.cancel(NOTIFICATION_ID_ITINERARY)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        foreground = intent.getBooleanExtra(FOREGROUND_KEY, foreground)
        if (foreground) {
            startForegroundNotification()
        }

        LogUtils.logInfo(ItineraryRefreshService::class.java, "Started itinerary refresh service")

        // The three keys are checked in order and the first non-empty one wins. For example, an
        // intent carrying both an itinerary ref and an inspiration ref refreshes only the
        // itinerary.
        intent.getStringExtra(ITINERARY_REF_NUMBER_KEY)?.let { ref ->
            if (ref.isNotEmpty()) {
                val passcode = intent.getStringExtra(ITINERARY_NEW_PASSCODE_KEY)
                refreshItinerary(ref, passcode)
                return
            }
        }

        intent.getStringExtra(INSPIRATION_REF_NUMBER_KEY)?.let { ref ->
            if (ref.isNotEmpty()) {
                val forceRefresh = intent.getBooleanExtra(FORCE_REFRESH_KEY, true)
                // Passing true sends a successful load to InspirationWorker instead of posting an
                // update event. A failure still posts a failure event.
                refreshInspiration(ref, forceRefresh, true)
                return
            }
        }

        intent.getStringExtra(REFRESH_ITINERARY_WITH_NESTINGS_KEY)?.let { ref ->
            if (ref.isNotEmpty()) {
                val forceRefresh = intent.getBooleanExtra(FORCE_REFRESH_KEY, true)
                // Defaults to false, so without this extra the siblings or children are refreshed
                // as well as the parent.
                val parentOnly = intent.getBooleanExtra(REFRESH_ITINERARY_WITH_PARENT_ONLY_KEY, false)
                refreshItineraryWithNestings(ref, forceRefresh, parentOnly)
            }
        }
    }

    private fun startForegroundNotification() {
        startForeground(NOTIFICATION_ID_ITINERARY, systemNotificationHelper.createForegroundNotification())
    }

    /**
     * The enqueueWorker flag picks what happens on success: schedule InspirationWorker, or post an
     * InspirationUpdateEvent whose second flag tells whether the Resource held a value.
     */
    private fun refreshInspiration(ref: String, forceRefresh: Boolean, enqueueWorker: Boolean) {
        LogUtils.logInfo(ItineraryRefreshService::class.java, "updating Inspiration: $ref")
        val subscriber: BaseObserver<Resource<Inspiration>> = object : BaseObserver<Resource<Inspiration>>() {
            override fun onNext(optionalInspiration: Resource<Inspiration>) {
                val inspiration = optionalInspiration.value
                val event = InspirationUpdateEvent(ref, inspiration != null, true)
                if (enqueueWorker) {
                    // The worker is enqueued only when the Resource has a value with an id. An
                    // empty Resource does nothing here.
                    optionalInspiration.value?.id?.let {
                        InspirationWorker.enqueueInspiration(applicationContext, it.toLong())
                    }
                } else {
                    EventBus.getDefault().post(event)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Both flags are false, so listeners can tell a failed load apart from a load that
                // found nothing.
                val event = InspirationUpdateEvent(ref, false, false)
                EventBus.getDefault().post(event)
            }

            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }
        }
        inspirationObservables.loadInspiration(ref, forceRefresh).subscribe(subscriber)
    }

    /**
     * Checks the offline map download first, then announces the refreshed itinerary. A linked
     * inspiration is then reloaded with enqueueWorker false, so an InspirationUpdateEvent follows
     * the itinerary event.
     */
    private fun processItinerary(itinerary: Itinerary, forceRefresh: Boolean) {
        ensureOfflineMapDownloaded(itinerary)

        val event = ItineraryRefreshEvent(itinerary.refNumber, itinerary.id, true)
        EventBus.getDefault().post(event)
        if (itinerary.inspiration != null) {
            val inspirationRef = itinerary.inspiration.referenceCode
            refreshInspiration(inspirationRef, forceRefresh, false)
        }
    }

    /**
     * With a passcode, it zips three sources: the user-data flag is cleared, the reference history
     * entry is renamed from ref to operatorCode-passcode, and the last reference is read. The new
     * reference is then saved as the last login. For example, operatorCode "AB" with passcode
     * "1234" gives "AB-1234". It emits the fetched itinerary unchanged, and without a passcode it
     * passes the itinerary straight through.
     */
    private fun buildItineraryWithReference(
        passcode: String?,
        s: ItineraryRefreshService,
        ref: String,
        itinerary: Itinerary
    ): Observable<Itinerary> {
        if (passcode != null) {
            val fullReferenceNumber = "${itinerary.operatorCode}-$passcode"
            return Observables.zip(
                s.galsatiaDatabase.userDataDao().setUserDataRequested(itinerary.id, false).toObservable(),
                Observable.fromCallable { s.db.referenceHistoryDao.updateReferenceCode(ref, fullReferenceNumber) },
                s.referenceHistoryService.lastReference().toObservable()
            ) { _, _, referenceHistory ->
                s.lastLoggedHolder.saveLastLogin(fullReferenceNumber, referenceHistory.isInspiration)
                itinerary
            }
        } else {
            return Observable.just(itinerary)
        }
    }

    /**
     * Re-fetches one itinerary by its ref and processes each result. On error it posts a failure
     * event carrying the id and resumes with the stale itinerary. As a result, one failed member
     * cannot end the outer flatMap or its toList.
     */
    private fun refreshItineraryFlow(
        service: ItineraryRefreshService,
        forceRefresh: Boolean,
        itinerary: Itinerary
    ): Observable<Itinerary> {
        return service.itineraryObservables.getItineraryByRef(itinerary.refNumber, service.foreground)
            .doOnNext { refreshedItinerary ->
                service.processItinerary(refreshedItinerary, forceRefresh)
            }
            .doOnError { error ->
                val recordId = itinerary.refNumber
                service.postErrorEvent(error, recordId, itinerary.id)
            }
            .onErrorResumeNext { _: Throwable ->
                Observable.just(itinerary)
            }
    }

    private fun collectItinerariesToRefresh(
        service: ItineraryRefreshService,
        forceRefresh: Boolean,
        parentOnly: Boolean,
        itinerary: Itinerary
    ): Observable<Itinerary> {
        val currTimestamp = service.timeProvider.currentTime()
        val list = ArrayList<Itinerary>()
        // The limit passed for the itinerary itself is 24 * 3600000 = 86,400,000. Nested entries
        // get 7 * 24 * 3600000 = 604,800,000, seven times longer.
        if (itinerary.isRefreshNeeded(forceRefresh, 24 * 3600000, currTimestamp)) {
            list.add(itinerary)
        }
        if (parentOnly) {
            // If `parentOnly` is `true`, we are only interested in refreshing the parent itinerary.
            service.nestingUtils.getParentItinerary(itinerary.id)?.let {
                // Unlike the other branches, the parent is added without an isRefreshNeeded check,
                // so parentOnly always re-fetches an existing parent.
                list.add(it)
            }
        } else {
            // If itinerary is a sub-itinerary
            if (itinerary.isNested) {
                // Update the stub parent itinerary
                service.nestingUtils.getParentItinerary(itinerary.id)?.let { stubParentItinerary ->
                    // Find all sibling carousels
                    val carouselSiblings = listOf(stubParentItinerary) +
                            // that are siblings of the 'itinerary'
                            service.nestingUtils.fetchItineraries(stubParentItinerary.id)
                                .filter { it.id != itinerary.id }
                    // The parent and the siblings (excluding the starting itinerary) share the
                    // longer limit. The starting itinerary was already judged above with the
                    // shorter one.
                    list += carouselSiblings.filter { it.isRefreshNeeded(forceRefresh, 7 * 24 * 3600000, currTimestamp) }
                }
            // If itinerary is a parent itinerary that has any sub-itineraries
            } else {
                val carousels = service.nestingUtils.fetchItineraries(itinerary.id)

                // A top-level itinerary adds its own children. An itinerary with none adds nothing
                // here.
                list += carousels.filter { it.isRefreshNeeded(forceRefresh, 7 * 24 * 3600000, currTimestamp) }
            }
        }
        // Emits in insertion order, with the starting itinerary first if it was due.
        return Observable.fromIterable(list)
    }

    private fun refreshItinerary(ref: String, passcode: String?) {
        LogUtils.logInfo(ItineraryRefreshService::class.java, "updating Itinerary: $ref")

        // The passcode goes both to the fetch and to the reference rewrite. A success is processed
        // with forceRefresh true, so its inspiration is reloaded regardless of age.
        itineraryObservables.getItineraryByRef(ref, foreground, passcode)
            .flatMap { itinerary ->
                buildItineraryWithReference(passcode, this, ref, itinerary)
            }.subscribe(object : BaseObserver<Itinerary>() {
                override fun onNext(itinerary: Itinerary) {
                    processItinerary(itinerary, true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Only the ref is known here, so the failure event carries a null id.
                    postErrorEvent(e, ref)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    /**
     * Returns the result of CompositeDisposable.add, which is false when the container is already
     * disposed; in that case RxJava disposes the new subscription at once. The collected results
     * are discarded. Per-itinerary failures are already turned into events, so the logged errors
     * come from the DAO lookup or the collection step.
     */
    private fun refreshItineraryWithNestings(ref: String, forceRefresh: Boolean, parentOnly: Boolean): Boolean {
        return compositeDisposable.add(
            db.itineraryDao.getByReferenceNumber(ref).toObservable()
                .flatMap { itinerary ->
                    // First sub-flow:
                    // - collects all itineraries (sibling carousels, child itineraries....)
                    // that need to refresh
                    collectItinerariesToRefresh(this, forceRefresh, parentOnly, itinerary)
                }
                .flatMap { itinerary ->
                    // Second sub-flow: Since #collectItinerariesToRefresh() returns an rxJava Observable
                    // We're going into that monad and actually do the refetch and error handling as we're already deep
                    // into the flow
                    refreshItineraryFlow(this, forceRefresh, itinerary)
                }
                .toList()
                .subscribe(
                    // TODO just refreshed in the background
                    { list -> }, { error -> LogUtils.logThrowable(error) }
                )
        )
    }

    /**
     * The status code is attached only for GalsatiaApiException. id stays null when the caller only
     * knows the ref.
     */
    fun postErrorEvent(e: Throwable, ref: String, id: Long? = null) {
        val event: ItineraryRefreshEvent
        event = if (e is GalsatiaApiException) {
            ItineraryRefreshEvent(ref, id, false, e.status)
        } else {
            ItineraryRefreshEvent(ref, id, false)
        }
        // Every itinerary refresh failure in this service is reported through this one event type,
        // with the success flag false.
        EventBus.getDefault().post(event)
    }

    private fun ensureOfflineMapDownloaded(itinerary: Itinerary) {
        // Looks up the task of type "mapOffline" for this itinerary. An itinerary with no such
        // task gets no download started.
        val offlineMapTask: DownloadTask? = downloadTaskManager.findTask(itinerary.id, "mapOffline")
        offlineMapTask?.run {
            // start the offline map download unless it has completed before or is running
            if (!isDownloadCompletedAtLeastOnce && !isInProgress) {
                serviceStarter.startOfflineMapsDownload(itinerary.id, itinerary.operatorCode)
            }
        }
    }
}
