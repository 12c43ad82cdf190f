/*
 * Shows the flights of an itinerary, or of one daily id when a positive one is passed, together
 * with the itinerary's last-update time. newInstance stores both ids as arguments, and
 * onCreateView reads them, sets up the list and starts two database queries. The queries run on
 * the io scheduler and deliver results on the main thread. The first flight result creates the
 * adapter and reports to the host through onFlightsLoaded, and later results swap the list. The
 * host activity must be a FlightsActivity implementing FlightsFragmentListener, and onDestroy
 * disposes of all collected subscriptions.
 */
package app.flights3

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import app.rx.BaseSingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.LastUpdateView

/**
 * A simple [Fragment] subclass.
 */
class FlightsFragment : Fragment(), FlightsAdapter.ElementListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var lastUpdateView: LastUpdateView
    private var adapter: FlightsAdapter? = null
    var itineraryId: Long? = null
    private val disposables = CompositeDisposable()
    private var listener: FlightsFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            // The cast throws if the host activity does not implement FlightsFragmentListener.
            listener = activity as FlightsFragmentListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_flights, container, false)
        // Bundle.getLong returns 0 for a missing key, so this is null only when there are no
        // arguments at all.
        itineraryId = arguments?.getLong("ITINERARY_ID_BUNDLE_KEY")

        // Returning early leaves recyclerView and lastUpdateView uninitialized, and no queries
        // start.
        if (itineraryId == null) {
            LogUtils.logThrowable(Exception("Required parameters are null"))
            return view
        }

        recyclerView = view.findViewById(R.id.flights_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // On first creation the adapter is still null. A recreated view reattaches the existing
        // adapter, and loadFlights then refreshes it.
        recyclerView.adapter = adapter
        lastUpdateView = view.findViewById(R.id.flights_last_update_view)
        loadFlights()
        loadLastUpdate()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // This cancels pending queries. A disposed CompositeDisposable also disposes of anything
        // added to it later, right away.
        disposables.dispose()
    }

    override fun onFlightSelected(flight: Flight) {
        listener?.onFlightSelected(flight)
    }

    fun loadFlights() {
        val dailyId = arguments?.getLong("DAILY_ID_BUNDLE_KEY")
        // A daily id of 0 or below, as well as a missing one, falls back to all flights of the
        // itinerary.
        val observable = if (dailyId != null && dailyId > 0) {
            (activity as FlightsActivity).db.flightDao.observeByDailyId(dailyId)
        } else {
            (activity as FlightsActivity).db.flightDao.observeByItinerary(itineraryId!!)
        }
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSingleObserver<List<Flight>>() {

                override fun onSuccess(flights: List<Flight>) {
                    // onFlightsLoaded fires only for the result that creates the adapter. Later
                    // results update the list without telling the host.
                    if (adapter == null) {
                        adapter = FlightsAdapter(flights, this@FlightsFragment)
                        recyclerView.adapter = adapter
                        listener?.onFlightsLoaded(flights)
                    } else {
                        adapter?.flights = flights
                        adapter?.notifyDataSetChanged()
                    }
                    // The last-update time is read again after each flight result.
                    loadLastUpdate()
                }

                // Registering the subscription lets onDestroy cancel it.
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

            })
    }

    /**
     * This relies on onCreateView having returned early when itineraryId was null.
     */
    private fun loadLastUpdate() {
        (activity as FlightsActivity).db.itineraryDao.observeById(itineraryId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSingleObserver<Itinerary>() {

                override fun onSuccess(itinerary: Itinerary) {
                    lastUpdateView.setLastUpdate(itinerary.lastUpdate)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

            })
    }

    interface FlightsFragmentListener {

        fun onFlightSelected(flight: Flight)

        fun onFlightsLoaded(flights: List<Flight>)

    }

    companion object {

        /**
         * Passing a dailyId of 0 or below makes the fragment list every flight of the itinerary.
         */
        fun newInstance(itineraryId: Long, dailyId: Long) =
            FlightsFragment().apply {
                arguments = Bundle().apply {
                    putLong("ITINERARY_ID_BUNDLE_KEY", itineraryId)
                    putLong("DAILY_ID_BUNDLE_KEY", dailyId)
                }
            }
    }

}
