/*
 * Shows a non-cancelable alert dialog for each push-notification event delivered over the default
 * EventBus, while the activity is resumed. onResume registers and onPause unregisters, so events
 * only arrive in the foreground, and baseApp.activate/deactivate mark the same span. Five of the
 * handlers first load the current itinerary's id off the main thread, then build their dialog on
 * the main thread. A dialog's Go or View button opens a screen, and Dismiss clears the stored
 * notification. An itinerary refresh with code 410 may send the user to login, inspirations or
 * another itinerary, and every Rx subscription made here lives in one CompositeDisposable that is
 * disposed in onDestroy.
 */
package galsatia.pgs.com.galsatia.components.base.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import app.background.LastLoginStore
import com.appex.oliverstravels.R
import app.core.GalsatiaApplication
import app.itinerary3.ScreenSize
import app.events.ItineraryRefreshEvent
import app.util.FileOpener
import injection.DailyActivityDetailsSubcomponent
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import events.AutoOpeningNotificationEvent
import events.FlightReminderEvent
import events.FlightUpdateNotification
import events.GeneralNotification
import events.MessagingNotification
import events.SingleNotification
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.sync.NotificationSync
import app.sync.PreviousEntry
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity
import galsatia.pgs.com.galsatia.features.messages.threads.MessagingThreadsActivity
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Lint is silenced for a missing manifest entry, since the class is only extended and is never
 * started on its own.
 */
@SuppressLint("Registered")
open class BaseActivity : DailyActivityDetailsSubcomponent() {

    @Inject
    lateinit var referenceHistoryService: ReferenceHistoryService
    @Inject
    lateinit var helper: LastLoginStore
    @Inject
    lateinit var itineraryObservables: ItineraryObservables
    @Inject
    lateinit var preferences: NotificationSync
    @Inject
    lateinit var itineraryHolder: ItineraryHolder
    @Inject
    lateinit var db: AppDatabase
    @Inject
    lateinit var galsatiaDatabase: GalsatiaDatabase
    @Inject
    lateinit var firebaseManager: FirebaseManager
    /**
     * Reads the injected firebaseManager on each access, so it fails like the field itself if used
     * before injection.
     */
    val fcmNotifications: FirebaseManager get() = firebaseManager
    /**
     * Holds every subscription started here. Once disposed in onDestroy, any later add() disposes
     * the new subscription at once and returns false.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set in onCreate, which always runs before onPause and onResume dereference it.
     */
    protected lateinit var baseApp: GalsatiaApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subclasses hook their layout here, after super.onCreate and before the content root is
        // looked up for size tracking below.
        setupLayout()
        baseApp = application as GalsatiaApplication
        // Runs on every creation of any subclass, not once per app start.
        firebaseManager.subscribeToFcmToken()
        ScreenSize.trackRootViewSize(findViewById(android.R.id.content))
    }

    protected open fun setupLayout() {}

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending itinerary loads, lookups and database deletes started from this
        // activity.
        disposables.dispose()
    }

    override fun onPause() {
        super.onPause()
        baseApp.deactivate()
        // Pairs with the registration in onResume. Events posted while paused are not delivered to
        // this activity.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        baseApp.activate()

        EventBus.getDefault().also {
            // The check is needed because EventBus throws if the same subscriber registers twice.
            if (!it.isRegistered(this@BaseActivity)) it.register(this@BaseActivity)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves like the back key.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onOverlayNotificationReceived(event: AutoOpeningNotificationEvent) {
        // The builder comes with a default title, a plain Dismiss button and cancel disabled. The
        // title is replaced here, and the negative button is replaced by one that also clears the
        // stored notification.
        createDialogBuilder().apply {
            setTitle(getString(R.string.overlay_notification_title))
            setMessage(event.message)

            configureOverlayDialog(event)
            setNegativeButton(R.string.dismiss) { dialog, _ ->
                removeItinerary(event.notificationId)
                dialog.dismiss()
            }
            show()
        }
    }

    /**
     * Looks up the inspiration for the URL synchronously. If this screen is an
     * InspirationsActivity already showing that inspiration, it only clears the notification and
     * adds no Go button, so the dialog offers just Dismiss.
     */
    private fun AlertDialog.Builder.configureOverlayDialog(
        event: AutoOpeningNotificationEvent
    ){
        val scannedInspiration = db.inspirationDao.findByUrl(event.url)

        // The same inspiration is already open: only clear the notification
        if( (this@BaseActivity is InspirationsActivity) && this@BaseActivity.currentInspiration!!.id == scannedInspiration?.id){
            removeItinerary(event.notificationId)
        } else setPositiveButton(getString(R.string.notification_dialog_go)) { dialog, _ ->
            LogUtils.logInfo(javaClass, "Overlay view clicked")
            removeItinerary(event.notificationId)
            openInspirationDialog(event.url)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSingleNotificationReceived(event: SingleNotification) {
        // The dialog appears only after the current itinerary's id loads. If that load fails, the
        // error is logged and nothing is shown.
        subscribeItineraryIds { showSingleNotificationDialog(event, it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onNotificationReceived(event: GeneralNotification) {
        subscribeItineraryIds { showNotificationDialog(event, it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onFlightReminderReceived(event: FlightReminderEvent) {
        subscribeItineraryIds { showFlightReminderDialog(event, it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onFlightUpdateNotificationReceived(event: FlightUpdateNotification) {
        subscribeItineraryIds { showFlightUpdateDialog(event, it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessagingNotificationReceived(event: MessagingNotification) {
        subscribeItineraryIds { showMessagingDialog(event, it) }
    }

    /**
     * Only errorCode 410 is acted on; for example, 404 is ignored. The current itinerary must
     * match the event's reference code, and the screen must not be InspirationsActivity, before
     * removal handling starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItineraryRefresh(event: ItineraryRefreshEvent) {
        if( event.errorCode == 410 ){

            disposables.add(itineraryHolder.loadCurrentItineraryAsync().subscribe({

                if(it != null && it.refNumber == event.refCode && this !is InspirationsActivity){
                    handleItineraryNotification(event.refCode, it)
                }
            }, {
                LogUtils.logThrowable(it)
            }))
        }
    }

    /**
     * Loads the stored itinerary with this reference code on the io scheduler and passes each
     * emission to observeItineraryDeletion.
     */
    private fun handleItineraryNotification(refCode: String, currentItinerary: Itinerary){

        val observable = db.itineraryDao.getByReferenceNumber(refCode)

        disposables.add(observable
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({

                observeItineraryDeletion(it, currentItinerary)

            }, {
                LogUtils.logThrowable(it)
            }))
    }

    /**
     * Maps each emission of the remaining ref codes to a navigation target. Only deleting the
     * itinerary currently open leads anywhere.
     */
    private fun observeItineraryDeletion(itineraryToDelete: Itinerary, currentItinerary: Itinerary){

        val itinerariesLeft = itineraryObservables.getItineraryRefCodes(itineraryToDelete.id, itineraryToDelete.refNumber)

        val subscription = itinerariesLeft
            .map {
                // For example, deleting id 5 while id 7 is open yields Unspecified, and the user
                // stays put.
                if(itineraryToDelete.id != currentItinerary.id) PreviousEntry.Unspecified
                else {
                    itineraryObservables.openLastLoggedItinerary()
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({

                LogUtils.logInfoGeneral("Itinerary removed: ${itineraryToDelete.refNumber}")

                // Dismissed and Skipped go to login and close this screen. An inspiration opens
                // without finishing, and an itinerary reopens MainActivity on that id and
                // finishes.
                if( it != PreviousEntry.Unspecified ) {

                    when (it) {
                        PreviousEntry.Dismissed -> {
                            LoginActivity.start(this)
                            finish()

                        }
                        is PreviousEntry.PreviousEntryIsInspiration -> {
                            InspirationsActivity.start(this, it.refCode)
                        }
                        is PreviousEntry.PreviousEntryIsItinerary -> {
                            MainActivity.startSelectedItinerary(this, it.itineraryId, false, false, true)
                            finish()
                        }
                        PreviousEntry.Skipped -> {
                            LoginActivity.start( this)
                            finish()
                        }
                        // Cannot be reached, because the surrounding check already filters
                        // Unspecified.
                        PreviousEntry.Unspecified -> Unit
                    }
                }

            }, {LogUtils.logThrowable(it)})

        disposables.add(subscription)
    }

    /**
     * No title is set here, so the builder's default title stays. With a uri, Go clears the
     * notification and opens the file; without one, View opens messaging and leaves the
     * notification stored.
     */
    private fun showSingleNotificationDialog(event: SingleNotification, itineraryId: Long){

        // Example: a notification carrying a uri gets the Go label, and one with a null uri gets
        // View.
        val title = event.notificationVM.uri?.let { R.string.notification_dialog_go } ?: R.string.notification_dialog_view
        createDialogBuilder().apply {
            setMessage(event.notificationVM.message)

            setPositiveButton(getString(title)) { _, _ ->
                if(event.notificationVM.uri != null){
                    removeItinerary(event.notificationVM.notificationId)
                    FileOpener.open(this@BaseActivity, event.notificationVM.uri.toString())

                } else openMessagingIntent(event.itineraryId, itineraryId)
            }

            setNegativeButton(R.string.dismiss) { dialog, _ ->
                removeItinerary(event.notificationVM.notificationId)
                dialog.dismiss()
            }

            show()
        }
    }

    /**
     * View opens messaging without clearing the notification; only Dismiss clears it.
     */
    private fun showNotificationDialog(event: GeneralNotification, itineraryId: Long){

        createDialogBuilder().apply {
            setTitle(getString(R.string.notification_dialog_title))
            setMessage(event.message)

            setPositiveButton(getString(R.string.notification_dialog_view)) { _, _ ->
                openMessagingIntent(event.itineraryId, itineraryId)
            }

            setNegativeButton(R.string.dismiss) { dialog, _ ->
                removeItinerary(event.notificationId)
                dialog.dismiss()
            }

            show()
        }
    }

    /**
     * Dismiss here calls deleteItinerary, which removes only the notification row and leaves the
     * voucher message that removeItinerary would also delete.
     */
    private fun showMessagingDialog(event: MessagingNotification, itineraryId: Long){

        createDialogBuilder().apply {
            setTitle(getString(R.string.notification_dialog_title))
            setMessage(event.message)

            setPositiveButton(getString(R.string.notification_dialog_view)) { _, _ ->
                openMessagingIntent(event.itineraryId, itineraryId)
            }

            setNegativeButton(R.string.dismiss) { dialog, _ ->
                deleteItinerary(event.notificationId)
                dialog.dismiss()
            }

            show()
        }
    }

    /**
     * Both Go and Dismiss clear the notification. Go then opens flight details for the current
     * itinerary id and the event's flight.
     */
    private fun showFlightReminderDialog(event: FlightReminderEvent, itineraryId: Long){

        createDialogBuilder().apply {
            setTitle(getString(R.string.notification_dialog_title))
            setMessage(event.notification.message)

            setPositiveButton(getString(R.string.notification_dialog_go)) { _, _ ->

                removeItinerary(event.notification.notificationId)
                FlightDetailsActivity.startFlightDetails(this@BaseActivity, itineraryId, event.notification.flightId)
            }

            setNegativeButton(R.string.dismiss) { dialog, _ ->
                removeItinerary(event.notification.notificationId)
                dialog.dismiss()
            }

            show()
        }
    }

    /**
     * Follows the same flow as the flight reminder dialog, using the update event's notification
     * fields.
     */
    private fun showFlightUpdateDialog(event: FlightUpdateNotification, itineraryId: Long){

        createDialogBuilder().apply {
            setTitle(getString(R.string.notification_dialog_title))
            setMessage(event.notification.message)

            setPositiveButton(getString(R.string.notification_dialog_go)) { _, _ ->

                removeItinerary(event.notification.notificationId)
                FlightDetailsActivity.startFlightDetails(this@BaseActivity, itineraryId, event.notification.flightId)
            }

            setNegativeButton(R.string.dismiss) { dialog, _ ->
                removeItinerary(event.notification.notificationId)
                dialog.dismiss()
            }

            show()
        }
    }

    /**
     * Returns silently when no inspiration matches the URL. Local matches open through start, and
     * others through startFromDialog.
     */
    private fun openInspirationDialog(url: String){
        val match = db.inspirationDao.findByUrl(url) ?: return

        if( match.isLocal ) {
            InspirationsActivity.start(this, match.referenceCode)
            LogUtils.logThrowable(Exception("OPENED FROM DIALOG"))
        } else InspirationsActivity.startFromDialog(this, match.referenceCode)
    }

    /**
     * Example: an event for itinerary 12 while 12 is current opens MessagesActivity; while 9 is
     * current it opens MessagingThreadsActivity.
     */
    private fun openMessagingIntent(currentId: Long, givenId: Long){
        if(currentId == givenId) MessagesActivity.start(this)
        else MessagingThreadsActivity.start(this)
    }

    /**
     * Runs fire-and-forget on io. The result only says whether the subscription joined the
     * composite, which is false after onDestroy.
     */
    private fun deleteItinerary(refCode: Long): Boolean {
        return disposables.add(

            Completable.fromAction { galsatiaDatabase.getActivityDao().deleteNotificationById(refCode) }
                .subscribeOn(Schedulers.io())
                .subscribe({},{
                    LogUtils.logThrowable(it)
                })
        )
    }

    /**
     * Deletes the voucher message first and the notification row only after that completes. If the
     * first delete errors, the second is skipped and the error is logged.
     */
    protected fun removeItinerary(refCode: Long): Boolean {
        return disposables.add(

            galsatiaDatabase.getVoucherDao().deleteMessage(refCode)
                .andThen(Completable.fromAction { galsatiaDatabase.getActivityDao().deleteNotificationById(refCode) })
                .subscribeOn(Schedulers.io())
                .subscribe({},{
                    LogUtils.logThrowable(it)
                })
        )
    }

    /**
     * Gives every dialog a default title and a Dismiss button that only closes it. Callers
     * override either one.
     */
    private fun createDialogBuilder(): AlertDialog.Builder {

        return AlertDialog.Builder(this).apply {

            setTitle(getString(R.string.notification_dialog_title))

            setNegativeButton(R.string.dismiss) { dialog, _ ->
                dialog.dismiss()
            }

            // Back presses and outside touches cannot close the dialog, so the user must pick a
            // button.
            setCancelable(false)
        }
    }

    /**
     * Loads the current itinerary on io, maps it to its id and calls doAfter on the main thread,
     * so dialogs are built on the UI thread.
     */
    private fun subscribeItineraryIds(doAfter: (Long) -> Unit): Boolean {
        return disposables.add(itineraryHolder.loadCurrentItinerary()
            .map { it.id }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                doAfter.invoke(it)
            }, {
                LogUtils.logThrowable(it)
            })
        )
    }

}
