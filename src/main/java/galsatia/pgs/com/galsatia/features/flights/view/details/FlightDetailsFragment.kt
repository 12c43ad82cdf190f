/*
 * A screen that shows one flight, passed in through the fragment arguments together with its
 * itinerary id, filling in codes, dates, duration, day offset, scheduled and estimated times,
 * terminals, gates, a highlight state and an optional map image. onCreateView inflates the layout,
 * reads the arguments and calls bindFlightDetails, which reads every value from the shared flight
 * and fragmentView fields, so both must be set before it runs. bindFlightDetails also starts
 * database queries for the itinerary's last update and the map asset, and loadFlight reloads the
 * flight and binds again. Every subscription is collected in disposables and cleared in
 * onDestroyView so no callback reaches a destroyed view.
 */
package galsatia.pgs.com.galsatia.features.flights.view.details

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import app.flights.FlightViewModel
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.request.RequestOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.format.DateTimeFormat
import java.io.File
import javax.inject.Inject
import app.flights.FlightTextFormatter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Hours
import org.joda.time.Minutes
import app.base.BaseFragment
import app.rx.SimpleSingleObserver
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.LastUpdateView

class FlightDetailsFragment : BaseFragment() {

    companion object {
        /**
         * Packs both values into the arguments bundle under the same keys that onCreateView reads
         * back, so a key changed in one place must be changed in the other.
         */
        fun newInstance(
            itineraryId: Long,
            flight: Flight
        ): FlightDetailsFragment {
            val flightDetailsFragment =
                FlightDetailsFragment()
            val bundle = Bundle()
            bundle.putLong("ITINERARY_ID_BUNDLE_KEY", itineraryId)
            bundle.putParcelable("FLIGHT_PARCELABLE_BUNDLE_KEY", flight)
            flightDetailsFragment.arguments = bundle
            return flightDetailsFragment
        }
    }

    /**
     * Scoped to the host activity, so the flight stored in it in onCreateView is visible to other
     * fragments of the same activity.
     */
    val viewModel: FlightViewModel by activityViewModels()
    /**
     * lateinit and read by bindFlightDetails for the itinerary and asset queries, so it must be
     * injected before onCreateView runs, otherwise access throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var db: AppDatabase
    private var itineraryId: Long? = null
    /**
     * Set from the arguments and replaced by loadFlight; bindFlightDetails and updateMap
     * dereference it with !!, so it must not be null when they run.
     */
    private var flight: Flight? = null
    private lateinit var fragmentView: View
    /**
     * Holds the subscriptions from loadFlight, LastUpdateSubscriber and the map query so that
     * onDestroyView can cancel them together.
     */
    private val disposables = CompositeDisposable()

    lateinit var mapImageView: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Assigned before bindFlightDetails is called, because all of its view lookups go through
        // this field.
        fragmentView = inflater.inflate(R.layout.fragment_flight_details, container, false)
        mapImageView = fragmentView.findViewById(R.id.flight_details_map_image_view)

        flight = arguments?.getParcelable("FLIGHT_PARCELABLE_BUNDLE_KEY")
        viewModel.flight = flight
        // Bundle.getLong returns 0 for a missing key, so itineraryId is null only when the
        // arguments bundle itself is null.
        itineraryId = arguments?.getLong("ITINERARY_ID_BUNDLE_KEY")

        // With missing arguments the error is logged and the view is returned without any bound
        // data.
        if (flight == null || itineraryId == null) {
            LogUtils.logThrowable(Exception("Required parameters are null"))
        } else {
            bindFlightDetails()
            // savedInstanceState is null only on first creation, so the analytics event is not
            // sent again when the fragment is recreated, for example after a rotation.
            if (savedInstanceState == null) {
                val activity = activity as? FlightDetailsActivity

                // The label lambda combines the name of the value it receives with the flight
                // name, and the flight id is passed as the numeric value of the event.
                activity?.firebaseManager?.sendAnalyticsEvent(
                    R.string.ga_event_category_flights,
                    R.string.ga_event_action_flight_details_opened,
                    {
                        "${it?.name}, ${flight!!.name}"
                    },
                    flight!!.id.toLong()
                )
            }
        }

        return fragmentView
    }

    /**
     * clear() disposes every pending query but keeps the container usable, so subscriptions added
     * after the view is created again still work; dispose() would make later additions dispose at
     * once.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }


    /**
     * Queries the flight again by its id on the io scheduler and rebinds on the main thread; it
     * does nothing when the host is not a FlightDetailsActivity, and flight must already be set.
     */
    fun loadFlight() {
        (activity as? FlightDetailsActivity)?.let {
            it.db.flightDao.observeById(flight!!.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleSingleObserver<Flight>() {
                    // Each rebind starts a new itinerary query and, if there is a map asset id, a
                    // new asset query, all added to disposables.
                    override fun onSuccess(data: Flight) {
                        flight = data
                        bindFlightDetails()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
        }
    }

    /**
     * A nested class that keeps an explicit fragment reference only to register its subscription
     * in the fragment's disposables, so the query is cancelled with the others in onDestroyView.
     */
    class LastUpdateSubscriber(private val lastUpdateView: LastUpdateView, private val fragment: FlightDetailsFragment) : SimpleSingleObserver<Itinerary>() {
        override fun onSuccess(data: Itinerary) {
            lastUpdateView.setLastUpdate(data.lastUpdate)
        }

        override fun onSubscribe(d: Disposable) {
            fragment.disposables.add(d)
        }

    }

    /**
     * Converts the flight's times into each airport's zone, formats them into the views, decides
     * which optional rows are shown, and then starts the last-update and map queries; it is called
     * on first creation and again after each loadFlight result.
     */
    @SuppressLint("SetTextI18n", "RestrictedApi")
    private fun bindFlightDetails() {

        // UTC offsets are stored in hours
        val departureAirportTimeZoneOffset = DateTimeZone.forOffsetMillis(
            (flight!!.departureUtcOffset * 3600000).toInt()
        )
        // For example, an offset of 5.5 hours gives 5.5 × 3,600,000 = 19,800,000 ms, and -3.5
        // hours gives -12,600,000 ms.
        val arrivalAirportTimeZoneOffset = DateTimeZone.forOffsetMillis(
            (flight!!.arrivalUtcOffset * 3600000).toInt()
        )

        // Each time is shown in its own airport's zone, so the printed dates and the day-of-year
        // values below are local airport dates.
        val departureDateTime = DateTime(
            flight!!.departureTime,
            departureAirportTimeZoneOffset
        )
        val arrivalDateTime = DateTime(
            flight!!.arrivalTime,
            arrivalAirportTimeZoneOffset
        )
        // Used only to decide whether the header is still highlighted.
        val arrivalEndDateTime = DateTime(
            flight!!.arrivalEndTime,
            arrivalAirportTimeZoneOffset
        )
        // The difference is taken between instants, so the two zones do not change the duration.
        val totalFlightTime =
            Minutes.minutesBetween(departureDateTime, arrivalDateTime)
        val hoursInTotalFlightTime = totalFlightTime.toStandardHours().hours
        // Hours left after removing whole days, and below minutes left after removing whole hours:
        // 1,565 minutes gives 26 hours and 1 day, so hours = 26 - 24 = 2 and minutes = 1565 - 1560
        // = 5.
        val flightTimeHours =
            hoursInTotalFlightTime - 24 * totalFlightTime.toStandardDays().days
        val flightTimeMinutes =
            totalFlightTime.minutes - 60 * totalFlightTime.toStandardHours().hours

        val departureAirportCodeTextView =
            fragmentView.findViewById<TextView>(R.id.flight_details_departure_airport_code_text_view)
        val arrivalAirportCodeTextView =
            fragmentView.findViewById<TextView>(R.id.flight_details_arrival_airport_code_text_view)

        departureAirportCodeTextView.text = flight!!.departureAirportCode
        arrivalAirportCodeTextView.text = flight!!.arrivalAirportCode

        val departureDateTextView =
            fragmentView.findViewById<TextView>(R.id.flight_details_departure_date_text_view)
        val arrivalDateTextView =
            fragmentView.findViewById<TextView>(R.id.flight_details_arrival_date_text_view)
        departureDateTextView.text =
            departureDateTime.toString(DateTimeFormat.mediumDate())
        arrivalDateTextView.text =
            arrivalDateTime.toString(DateTimeFormat.mediumDate())
        val flightTimeTextView =
            fragmentView.findViewById<TextView>(R.id.flight_details_flight_time_text_view)
        // With the example above the text is "1d 2h 5m"; 125 minutes gives "2h 5m" and 45 minutes
        // gives "45m".
        if (totalFlightTime.toStandardDays().days > 0) {
            flightTimeTextView.text =
                totalFlightTime.toStandardDays().days
                    .toString() + "d " + flightTimeHours + "h " + flightTimeMinutes + "m"
        } else if (flightTimeHours > 0) {
            flightTimeTextView.text = "$flightTimeHours" + "h " + flightTimeMinutes + "m"
        } else {
            flightTimeTextView.text = "$flightTimeMinutes" + "m"
        }
        val departureAirportNameTextView =
            fragmentView.findViewById<TextView>(R.id.flight_details_departure_airport_name_text_view)
        val arrivalAirportNameTextView =
            fragmentView.findViewById<TextView>(R.id.flight_details_arrival_airport_name_text_view)
        departureAirportNameTextView.text = flight!!.departureAirportName
        arrivalAirportNameTextView.text = flight!!.arrivalAirportName

        // The formatter returns the time and the AM/PM part as separate fields, which go into
        // separate views.
        val departureScheduled = FlightTextFormatter.formatDepartureScheduled(requireContext(), flight!!)
        val arrivalScheduled = FlightTextFormatter.formatArrivalScheduled(requireContext(), flight!!)

        val departureScheduledTimeTextView =
            fragmentView.findViewById<TextView>(R.id.flight_details_departure_scheduled_time_text_view)
        val arrivalScheduledTimeTextView =
            fragmentView.findViewById<TextView>(R.id.flight_details_arrival_scheduled_time_text_view)
        arrivalScheduledTimeTextView.text = arrivalScheduled.time
        departureScheduledTimeTextView.text = departureScheduled.time

        val departureAmPm = fragmentView.findViewById<TextView>(R.id.flights_details_departure_scheduled_am_pm_text)
        val arrivalAmPm = fragmentView.findViewById<TextView>(R.id.flights_details_arrival_scheduled_am_pm_text)
        departureAmPm.text = departureScheduled.amPm
        arrivalAmPm.text = arrivalScheduled.amPm

        val departureEstimated = FlightTextFormatter.formatDepartureEstimated(requireContext(), flight!!)
        val arrivalEstimated = FlightTextFormatter.formatArrivalEstimated(requireContext(), flight!!)

        val departureRootView = fragmentView.findViewById<View>(R.id.flight_details_departure_estimated_time_view)
        // A null prefix hides the estimated row; a prefix equal to the cancelled string hides it
        // and shows the cancelled label instead; any other prefix shows time, prefix and AM/PM.
        if (departureEstimated.prefix == null) {
            departureRootView.visibility = View.GONE
        } else if (departureEstimated.prefix == requireContext().getString(R.string.flights_canceled_text)) {
            departureRootView.visibility = View.GONE
            fragmentView.findViewById<View>(R.id.flights_details_flight_canceled_text_view).visibility = View.VISIBLE
        } else {
            departureRootView.visibility = View.VISIBLE
            fragmentView.findViewById<TextView>(R.id.flight_details_departure_estimated_time_text_view).text = departureEstimated.time
            fragmentView.findViewById<TextView>(R.id.flights_details_departure_prefix_text).text = departureEstimated.prefix
            fragmentView.findViewById<TextView>(R.id.flights_details_departure_estimated_am_pm_text).text = departureEstimated.amPm
        }

        // Same three cases as departure, and both sides show the same cancelled label view.
        val arrivalRootView = fragmentView.findViewById<View>(R.id.flight_details_arrival_estimated_time_view)
        if (arrivalEstimated.prefix == null) {
            arrivalRootView.visibility = View.GONE
        } else if (arrivalEstimated.prefix == requireContext().getString(R.string.flights_canceled_text)) {
            arrivalRootView.visibility = View.GONE
            fragmentView.findViewById<View>(R.id.flights_details_flight_canceled_text_view).visibility = View.VISIBLE
        } else {
            arrivalRootView.visibility = View.VISIBLE
            fragmentView.findViewById<TextView>(R.id.flight_details_arrival_estimated_time_text_view).text = arrivalEstimated.time
            fragmentView.findViewById<TextView>(R.id.flights_details_arrival_prefix_text).text = arrivalEstimated.prefix
            fragmentView.findViewById<TextView>(R.id.flights_details_arrival_estimated_am_pm_text).text = arrivalEstimated.amPm
        }

        val arrivalDaysCountTextView =
            fragmentView.findViewById<TextView>(R.id.flight_details_arrival_days_count)
        val departureDaysCountTextView =
            fragmentView.findViewById<TextView>(R.id.flight_details_departure_days_count)
        // Day-of-year values are local to each airport, so a flight can land on a later local date
        // even when it is short.
        val departureDayOfYear = departureDateTime.dayOfYear().get()
        val departureYear = departureDateTime.year
        val arrivalYear = arrivalDateTime.year
        var arrivalDayOfYear = arrivalDateTime.dayOfYear().get()
        // Number of days the arrival falls after the departure, also across a year boundary
        val days: Int
        // Across a year boundary the arrival day is shifted by the length of the departure year:
        // departure on day 365 of a 365-day year and arrival on day 1 of the next year give 1 +
        // 365 - 365 = 1.
        days = if (departureYear != arrivalYear) {
            // Inside the differing-year branch this is true only when the arrival year is earlier,
            // and then no day count is shown.
            if (arrivalYear <= departureYear) {
                0
            } else {
                arrivalDayOfYear += departureDateTime.dayOfYear().maximumValue
                arrivalDayOfYear - departureDayOfYear
            }
        } else {
            arrivalDayOfYear - departureDayOfYear
        }
        // With a positive count the arrival label shows the plural text, and the departure label
        // is made INVISIBLE rather than GONE so it still takes up layout space.
        if (days > 0) {
            arrivalDaysCountTextView.text = resources.getQuantityString(R.plurals.flight_details_flight_time_days_count, days, days)
            arrivalDaysCountTextView.visibility = View.VISIBLE
            departureDaysCountTextView.visibility = View.INVISIBLE
        } else {
            arrivalDaysCountTextView.visibility = View.GONE
            departureDaysCountTextView.visibility = View.GONE
        }

        val flightNumber =
            fragmentView.findViewById<TextView>(R.id.flight_details_flight_number_text_view)
        flightNumber.text =
            flight!!.flightNumber + flight!!.flightNumberSuffix
        val airlineName =
            fragmentView.findViewById<TextView>(R.id.flight_details_airline_name_text_view)
        airlineName.text = flight!!.airlineName

        val departureAirportCodeBottomTextView = fragmentView.findViewById<TextView>(
            R.id.flight_details_departure_airport_code_bottom_text_view
        )
        departureAirportCodeBottomTextView.text = flight!!.departureAirportCode

        val arrivalAirportCodeBottomTextView = fragmentView.findViewById<TextView>(
            R.id.flight_details_arrival_airport_code_bottom_text_view
        )
        arrivalAirportCodeBottomTextView.text = flight!!.arrivalAirportCode
        // Terminals and gates are written only when present and not "TBA"; otherwise the view
        // keeps its layout default or the text from an earlier bind.
        if (!flight!!.departureTerminal.isNullOrEmpty())
            if (flight!!.departureTerminal != "TBA") {
                val departureTerminal = fragmentView.findViewById<TextView>(
                    R.id.flight_details_departure_terminal_text_view
                )
                departureTerminal.text = flight!!.departureTerminal
            }
        if (!flight!!.arrivalTerminal.isNullOrEmpty())
            if (flight!!.arrivalTerminal != "TBA") {
                val arrivalTerminal = fragmentView.findViewById<TextView>(
                    R.id.flight_details_arrival_terminal_text_view
                )
                arrivalTerminal.text = flight!!.arrivalTerminal
            }
        if (!flight!!.departureGate.isNullOrEmpty())
            if (flight!!.departureGate != "TBA") {
                val departureGate = fragmentView.findViewById<TextView>(
                    R.id.flight_details_departure_gate_text_view
                )
                departureGate.text = flight!!.departureGate
            }
        if (!flight!!.arrivalGate.isNullOrEmpty())
            if (flight!!.arrivalGate != "TBA") {
                val arrivalGate =
                    fragmentView.findViewById<TextView>(R.id.flight_details_arrival_gate_text_view)
                arrivalGate.text = flight!!.arrivalGate
            }

        val lastUpdateView = fragmentView.findViewById<LastUpdateView>(R.id.flight_details_last_update_view)
        // The subscriber adds its own disposable in onSubscribe, which is why this call is not
        // wrapped in disposables.add.
        db.itineraryDao.observeById(itineraryId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LastUpdateSubscriber(lastUpdateView, this))

        val now = DateTime.now()
        // hoursBetween truncates and is negative for a departure in the past.
        val hoursFromNow = Hours.hoursBetween(now, departureDateTime).hours

        val topView = fragmentView.findViewById<View>(R.id.flight_details_top_view)
        val white = ContextCompat.getColor(requireContext(), android.R.color.white)
        val black = ContextCompat.getColor(requireContext(), android.R.color.black)
        val planeImageView = fragmentView.findViewById<AppCompatImageView>(R.id.flight_details_plane_image_view)

        // Highlight flights that have not landed yet and depart within the next 48 hours
        if (now.millis < arrivalEndDateTime.millis && hoursFromNow <= 48) {
            topView.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.accent_color
                )
            )
            arrivalAirportCodeTextView.setTextColor(white)
            departureAirportCodeTextView.setTextColor(white)
            arrivalDateTextView.setTextColor(white)
            departureDateTextView.setTextColor(white)
            arrivalAirportNameTextView.setTextColor(white)
            departureAirportNameTextView.setTextColor(white)
            planeImageView.setImageResource(R.drawable.ic_flights_plane_with_lines_white)
        } else {
            topView.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.flight_details_top_view_inactive_background_color
                )
            )
            arrivalAirportCodeTextView.setTextColor(black)
            departureAirportCodeTextView.setTextColor(black)
            arrivalDateTextView.setTextColor(black)
            departureDateTextView.setTextColor(black)
            arrivalAirportNameTextView.setTextColor(black)
            departureAirportNameTextView.setTextColor(black)
            planeImageView.setImageResource(R.drawable.ic_flights_plane_with_lines_black)
        }

        // With no map asset id no query is started, and the map view keeps its layout visibility.
        flight?.mapAssetId?.also { assetId ->
            disposables.add(db.assetDao.observeById(assetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ asset ->
                    updateMap(asset)
                },{
                    // Errors from the asset query go here, so the subscription does not fall back
                    // to RxJava's global error handler.
                    onMapLoadError(it)
                }))
        }
    }

    /**
     * Shows the map only when the asset has a stored file path, and otherwise hides the image
     * view.
     */
    private fun updateMap(asset: Asset) {
        if (!asset.path.isNullOrEmpty()) {
            mapImageView.visibility = View.VISIBLE

            // The memory cache is skipped and the cache signature is keyed by mapLastUpdate, so a
            // new map written to the same path is loaded again instead of served from cache; a
            // null mapLastUpdate uses 0.
            Glide.with(requireContext()).load(File(asset.path))
                .apply(
                    RequestOptions()
                        .dontAnimate()
                        .centerCrop()
                        .priority(Priority.IMMEDIATE)
                        .skipMemoryCache(true)
                        .signature(ObjectKey(flight!!.mapLastUpdate ?: 0L))
                )
                .into(mapImageView)
        } else {
            mapImageView.visibility = View.GONE
        }
    }

    // The map is optional, so failures to load it are ignored
    private fun onMapLoadError(e: Throwable) {}
}
