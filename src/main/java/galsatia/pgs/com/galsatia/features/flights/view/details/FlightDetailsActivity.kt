/*
 * Shows the details of one flight. The flight comes either as a parcelable extra or as an id
 * looked up in db.flightDao, sometimes after first switching to a target itinerary. Once the
 * flight is known, the screen sets its title and hosts a FlightDetailsFragment. Pull-to-refresh
 * starts a flights refresh through ServiceLauncher, and the matching FlightsRefreshCompleteEvent,
 * delivered on the main thread, stops the spinner and reloads the fragment. All Rx subscriptions
 * go into one CompositeDisposable that is disposed in onDestroy. The companion builds the launch
 * intents, including a notification PendingIntent whose back stack starts at MainActivity.
 */
package galsatia.pgs.com.galsatia.features.flights.view.details

import android.app.AlertDialog
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.flights2.FlightsRefreshCompleteEvent
import app.itinerary.ui.ItineraryIdActivity
import app.services.ServiceLauncher
import com.appex.oliverstravels.R
import network.NetworkMonitor
import app.rx.BaseSingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import events.FlightReminderResult
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class FlightDetailsActivity : ItineraryIdActivity() {

    @Inject lateinit var serviceStarter: ServiceLauncher
    @Inject lateinit var galsatiaRepository: GalsatiaRepository

    private val disposables = CompositeDisposable()

    private lateinit var swipeRefreshView: SwipeRefreshLayout

    private var detailsFragment: FlightDetailsFragment? = null

    /**
     * Must be assigned before setupFlightDetails runs, because that method reads it for the title
     * and the new fragment; the refresh log lambda reads it too.
     */
    lateinit var flight: Flight

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_flight_details)

        // Tablets follow the sensor in every orientation, while phones use whichever portrait
        // direction the sensor reports.
        if (resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        swipeRefreshView = findViewById(R.id.flight_details_swipe_refresh)
        swipeRefreshView.setColorSchemeResources(R.color.accent_color)
        swipeRefreshView.setOnRefreshListener {
            refreshFlight()
            // The label joins it?.name with the flight number, so a null argument gives a label
            // such as "null, AB123".
            firebaseManager.logItineraryEvent(
                R.string.ga_event_category_refresh,
                R.string.ga_event_action_refresh_flight_manual,
                { it?.name + ", " + flight.flightNumber })
        }

        // Check if activity opened for switched itinerary
        val targetItineraryId = intent.getLongExtra("EXTRA_INTENT_ID", -1L)
        // The default of -1 stands for "absent", so a switch happens only with a positive id and
        // the flag set; any other case loads the flight straight from the intent.
        if (targetItineraryId > 0L && intent.getBooleanExtra("SHOULD_SWITCH_ITINERARY_EXTRA_KEY", false)) {
            loadSwitchedItinerary(targetItineraryId, savedInstanceState)
        } else {
            loadFlightFromIntent(savedInstanceState)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a pending flight lookup or itinerary switch, so neither calls back
        // into a destroyed activity.
        disposables.dispose()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onFlightsRefreshComplete(event: FlightsRefreshCompleteEvent) {
        // Refresh results for other itineraries are ignored, and this screen's spinner keeps
        // running.
        if (event.itineraryId != itineraryId) {
            return
        }

        // The spinner stops whether or not the refresh succeeded.
        swipeRefreshView.isRefreshing = false

        // Reload the flight details fragment if the refresh was successful
        if (event.isSuccessful) {
            // The fragment is null while the flight is still loading, so nothing is reloaded then.
            detailsFragment?.loadFlight()
        }
    }

    override fun onResume() {
        super.onResume()

        firebaseManager.logEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_flight_details_activity_name,
            null)
    }

    private fun setupFlightDetails(savedInstanceState: Bundle?) {
        title = flight.originName + " - " + flight.destinationName

        // After recreation the fragment manager restores the fragment, so a new one is not added
        // and the dialog is not shown again. The title is still set, and the restored fragment is
        // kept for reloads.
        if (savedInstanceState != null || isFinishing) {
            // The nullable cast gives null when the container holds no fragment, instead of
            // throwing.
            detailsFragment = supportFragmentManager.findFragmentById(R.id.flight_details_fragment_container) as FlightDetailsFragment?
            return
        }

        detailsFragment = FlightDetailsFragment.newInstance(itineraryId, flight)
        detailsFragment?.let {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.flight_details_fragment_container, it)
                .commit()
        }

        val notificationMessage = intent.getStringExtra("FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY")
        // The dialog appears only for non-empty text. Dismissing it removes the item with the
        // notification id, but only when that id is positive.
        if (!notificationMessage.isNullOrEmpty()) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.notification_dialog_title))
                .setMessage(notificationMessage)
                .setNeutralButton(R.string.dismiss) { _, _ ->
                    val flightNotificationId = intent.getLongExtra("FLIGHT_NOTIFICATION_ID_EXTRA_KEY", -1L)
                    if (flightNotificationId > 0L) {
                        removeItinerary(flightNotificationId)
                    }
                }
                .show()
        }
    }

    private fun loadFlightByFlightId(flightId: Int, savedInstanceState: Bundle?) {
        // The lookup runs on the io scheduler, and the result is handled on the main thread, where
        // the fragment transaction and the dialog happen.
        db.flightDao.observeById(flightId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSingleObserver<Flight>() {

                override fun onSuccess(flight: Flight) {
                    this@FlightDetailsActivity.flight = flight

                    setupFlightDetails(savedInstanceState)
                }

                // Registering the subscription here lets onDestroy cancel it.
                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onError(e: Throwable) {
                    // A new exception with a fixed message is logged, and then the base handler
                    // receives the original error.
                    LogUtils.logThrowable(Exception("Couldn't get flight for flight details"))
                    super.onError(e)
                }
            })
    }

    private fun loadFlightFromIntent(savedInstanceState: Bundle?) {
        // A parcelable flight takes priority; the stored id is used only when no parcelable flight
        // was passed.
        flight = intent.getParcelableExtra<Flight>("FLIGHT_EXTRA_KEY")
                ?: run {
            val flightId = intent.getIntExtra("FLIGHT_ID_EXTRA_KEY", -1)
            if (flightId != -1) {
                loadFlightByFlightId(flightId, savedInstanceState)
            } else {
                LogUtils.logThrowable(Exception("No flight passed to activity"))
            }
            // This returns from loadFlightFromIntent itself, so setupFlightDetails later runs from
            // the async success path, or never when there is no id.
            return
        }

        setupFlightDetails(savedInstanceState)
    }

    private fun refreshFlight() {
        // When offline, the spinner stops at once and a toast appears; no service is started.
        if (!NetworkMonitor.hasConnectedNetwork()) {
            swipeRefreshView.isRefreshing = false
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show()
            return
        }

        // Start service to fetch the flight
        serviceStarter.startFlightsRefresh(itineraryId, false)
    }

    /**
     * It returns the result of disposables.add, which callers ignore. On failure only a toast is
     * shown, and the flight is never loaded.
     */
    private fun loadSwitchedItinerary(targetItineraryId: Long, savedInstanceState: Bundle?): Boolean {
        return disposables.add(galsatiaRepository.switchItinerary(targetItineraryId, null, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadFlightFromIntent(savedInstanceState) },
                    { Toast.makeText(this, R.string.error_itinerary_switch, Toast.LENGTH_SHORT).show() }))
    }

    companion object {
        private fun setItineraryId(intent: Intent, itineraryId: Long) = ItineraryIdActivity.putItineraryId(intent, itineraryId)

        /**
         * Only the flight id is passed, so the activity loads the flight from the database.
         */
        fun startFlightDetails(context: Context, itineraryId: Long, flightId: Int, flightNotificationText: String? = null,
                               flightNotificationId: Int? = null) {
            val intent = Intent(context, FlightDetailsActivity::class.java)
            setItineraryId(intent, itineraryId)
            flightNotificationText?.let {
                intent.putExtra("FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY", it)
            }
            flightNotificationId?.let {
                // It is stored as a Long because the dismiss handler reads it with getLongExtra;
                // an Int extra would not be found there, and the default of -1 would skip removal.
                intent.putExtra("FLIGHT_NOTIFICATION_ID_EXTRA_KEY", it.toLong())
            }
            intent.putExtra("FLIGHT_ID_EXTRA_KEY", flightId)
            context.startActivity(intent)
        }

        /** Opens the only flight of a day (DailyFragment). */
        fun start(context: Context, itineraryId: Long, flights: List<Flight>) = startWithFlight(context, itineraryId, flights.first())

        /**
         * The whole Flight is passed as a parcelable, so no database lookup happens.
         */
        fun startWithFlight(context: Context, itineraryId: Long, flight: Flight) {
            val intent = Intent(context, FlightDetailsActivity::class.java)
            setItineraryId(intent, itineraryId)
            intent.putExtra("FLIGHT_EXTRA_KEY", flight)
            context.startActivity(intent)
        }

        fun getPendingIntent(context: Context, data: FlightReminderResult): PendingIntent {
            val intent = Intent(context, FlightDetailsActivity::class.java)
            intent.putExtra("FLIGHT_ID_EXTRA_KEY", data.flightId)
            intent.putExtra("FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY", data.notificationText)
            intent.putExtra("FLIGHT_NOTIFICATION_ID_EXTRA_KEY", data.notificationId)
            // The flag makes onCreate switch to the flight's itinerary before loading the flight.
            intent.putExtra("SHOULD_SWITCH_ITINERARY_EXTRA_KEY", true)

            setItineraryId(intent, data.itineraryId)

            // MainActivity sits below the details screen in the built stack, so pressing Back from
            // a notification leads to it.
            val stackBuilder = TaskStackBuilder.create(context)
            val parent = Intent(context, MainActivity::class.java)
            with(parent) {
                putExtra("DID_AUTOOPEN", true)
                putExtra("EXTRA_INTENT_ID", data.itineraryId)
            }
            stackBuilder.addNextIntent(parent)
            stackBuilder.addNextIntent(intent)

            // Using the notification id as the request code keeps one PendingIntent per
            // notification. FLAG_UPDATE_CURRENT replaces the extras of an existing one that has
            // the same code. toInt keeps only the low 32 bits of a larger value.
            return stackBuilder.getPendingIntent(data.notificationId.toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
