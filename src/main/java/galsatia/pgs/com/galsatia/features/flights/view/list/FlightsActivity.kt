/*
 * Shows the flight list for one itinerary and, when the layout has a details container, a details
 * pane beside it. onCreate starts a background refresh through the service launcher and puts the
 * list fragment in place. The result comes back as an EventBus event for the same itinerary, which
 * stops the spinner and reloads both fragments. The list fragment calls back into onFlightSelected
 * and onFlightsLoaded, which either swap the details fragment in place or open a separate details
 * activity. Notification extras in the launch intent can pick a specific flight and show a dialog.
 */
package galsatia.pgs.com.galsatia.features.flights.view.list

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.flights.FlightViewModel
import app.flights.toFlightTimings
import app.flights2.FlightsRefreshCompleteEvent
import app.flights3.FlightsFragment
import app.itinerary.ui.ItineraryIdActivity
import app.itinerary3.ViewModelFactory
import app.services.ServiceLauncher
import com.appex.oliverstravels.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import network.NetworkMonitor
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.rx.SimpleSingleObserver
import ui.helpers.bindScreenTitle
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsFragment

class FlightsActivity : ItineraryIdActivity(), FlightsFragment.FlightsFragmentListener {

    companion object {
        /**
         * The daily id is stored only when given, so onCreate reads a missing one as the default
         * -1.
         */
        fun start(context: Context, itineraryId: Long, dailyId: Long? = null) {
            val intent = Intent(context, FlightsActivity::class.java).apply {
                dailyId?.let {
                    putExtra("DAILY_ID_EXTRA_KEY", it)
                }
            }
            ItineraryIdActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<FlightViewModel>

    @Inject
    lateinit var serviceStarter: ServiceLauncher

    private var flightDetailsFragment: FlightDetailsFragment? = null
    private lateinit var swipeRefreshView: SwipeRefreshLayout
    /**
     * The delegate is lazy, so the injected factory must be set before viewModel is first read,
     * which only happens in onFlightsLoaded.
     */
    private val viewModel: FlightViewModel by viewModels { viewModelInjectionFactory }
    private var flightsFragment: FlightsFragment? = null
    /**
     * Shared by the screen-title binding and the notification flight lookup, and disposed once in
     * onDestroy.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flights)

        bindScreenTitle(this, itineraryHolder, db.screenLabelDao, Screen.FLIGHTS, disposables)

        requestedOrientation = if (resources.getBoolean(R.bool.isTablet))
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        else
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        swipeRefreshView = findViewById(R.id.flights_swipe_refresh)
        swipeRefreshView.setColorSchemeResources(R.color.accent_color)
        // This starts the refresh before the list fragment exists; results arrive later through
        // onFlightsRefreshComplete.
        loadFlights()

        val dailyId = intent.getLongExtra("DAILY_ID_EXTRA_KEY", -1L)
        // Runs on every onCreate, so after recreation a new list fragment replaces the restored
        // one and flightsFragment points at the instance actually in the container.
        FlightsFragment.newInstance(itineraryId, dailyId).let {
            supportFragmentManager.beginTransaction().replace(R.id.flights_fragment_container, it).commit()
            flightsFragment = it
        }

        swipeRefreshView.setOnRefreshListener { onManualRefresh() }

        // A null state means first creation, so a configuration change does not log the
        // list-opened event again.
        if (savedInstanceState == null)
            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_flights,
                R.string.ga_event_action_flights_list_opened,
                { itinerary -> itinerary?.title }
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFlightsRefreshComplete(event: FlightsRefreshCompleteEvent) {
        // Refresh events for other itineraries are ignored.
        if (event.itineraryId != itineraryId) return
        // The spinner stops whether or not the refresh worked, but the fragments reload only on
        // success.
        swipeRefreshView.isRefreshing = false
        if (event.isSuccessful) {
            flightsFragment?.loadFlights()
            flightDetailsFragment?.loadFlight()
        }
    }

    override fun onResume() {
        super.onResume()
        firebaseManager.sendCurrentAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_flights_activity_name,
            null
        )
    }

    private fun onManualRefresh() {
        loadFlights(true)
        firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_refresh,
            R.string.ga_event_action_refresh_flights_manual,
            { itinerary -> itinerary?.title }
        )
    }

    /**
     * When a network is connected the spinner is left running until the completion event clears
     * it. Offline, it stops at once and only a manual pull shows the error toast, so the automatic
     * load from onCreate stays silent.
     */
    fun loadFlights(isManual: Boolean = false) {

        if (NetworkMonitor.instance.hasConnectedNetwork()) {
            // get new data
            serviceStarter.startFlightsRefresh(itineraryId, false)
        } else {
            swipeRefreshView.isRefreshing = false
            if (isManual) {
                Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onFlightSelected(flight: Flight) {
        val detailsContainer = findViewById<View>(R.id.flight_details_fragment_container)
        // Whether this view exists in the inflated layout decides two-pane versus single-pane
        // behaviour.
        if (detailsContainer != null) {
            FlightDetailsFragment.newInstance(itineraryId, flight).let { fragment ->
                flightDetailsFragment = fragment
                fragment?.let {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.flight_details_fragment_container, it)
                        .commit()
                }
            }
        } else {
            FlightDetailsActivity.startWithFlight(this, itineraryId, flight)
        }
    }

    override fun onFlightsLoaded(data: List<Flight>) {
        val detailsContainer = findViewById<View>(R.id.flight_details_fragment_container)
        if (detailsContainer != null) {
            // Two-pane layout: show the selected flight, else the first current one, else the first one
            val currentFlight = viewModel.flight ?: data.firstOrNull { it.toFlightTimings().isCurrent() } ?: data.firstOrNull()
            // For example, with no flight held in the view model and data [past A, current B], B
            // is shown; with empty data no details fragment is created.
            currentFlight?.let { FlightDetailsFragment.newInstance(itineraryId, it) }?.let { fragment ->
                flightDetailsFragment = fragment

                fragment?.let {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.flight_details_fragment_container, it)
                        .commit()
                }
            }
        }
        // A value of -1 means the activity was not opened from a flight notification.
        val flightId = intent.getIntExtra("NOTIFICATION_FLIGHT_ID_EXTRA_KEY", -1)
        if (flightId != -1) {
            if (detailsContainer != null) {
                // In two-pane mode the notified flight is looked up off the main thread and then
                // replaces whatever flight the lines above chose.
                db.flightDao.observeById(flightId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleSingleObserver<Flight>() {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(flight: Flight) {
                        flightDetailsFragment = FlightDetailsFragment.newInstance(itineraryId, flight)

                        flightDetailsFragment?.let {
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.flight_details_fragment_container, it).commit()
                        }
                    }
                })
            } else {
                val message = intent.getStringExtra("FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY")
                val notificationIdTag = intent.getIntExtra("FLIGHT_NOTIFICATION_ID_EXTRA_KEY", -1)
                // The notification text and tag go on to the details activity.
                FlightDetailsActivity.startFlightDetails(this, itineraryId, flightId, message, notificationIdTag)
                // Returning here skips the dialog below, so in single-pane mode the details screen
                // handles the notification text.
                return
            }
        }

        // Reached in two-pane mode or when no notification flight id is present.
        val notificationText = intent.getStringExtra("FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY")
        if (!notificationText.isNullOrEmpty()) {
            AlertDialog.Builder(this).setTitle(getString(R.string.notification_dialog_title)).setMessage(notificationText)
                .setNeutralButton(R.string.dismiss) { dialog, which ->
                    reopenNotificationFlight(dialog, which)
                }
                .show()
        }
    }

    /**
     * Reads the same extra that is passed on as the notification tag and calls removeItinerary
     * only for a positive value. A missing extra gives -1, so nothing is removed.
     */
    private fun reopenNotificationFlight(dialog: DialogInterface?, which: Int) {

        val itineraryIdNotification = intent.getIntExtra("FLIGHT_NOTIFICATION_ID_EXTRA_KEY", -1).toLong()
        if (itineraryIdNotification > 0) {
            removeItinerary(itineraryIdNotification)
        }
    }
}
