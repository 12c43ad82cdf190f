/*
 * Shows the user's saved trips in a list and turns view-model events into dialogs, toasts and
 * activity results. onCreate builds the adapter, registers the observers and then asks the view
 * model to load trips. The observers refresh the list, show a progress dialog while a switch runs,
 * and finish the screen with a LoginActivity intent once a switch succeeds. An openTripEvents
 * event opens a delete confirmation. A confirmed deletion removes the row and, if that trip was
 * current, either switches to the last reference in history or finishes with an empty result. A
 * RESULT_OK result for request code 415 that carries a valid itinerary id also finishes the screen
 * with that itinerary.
 */
package galsatia.pgs.com.galsatia.features.trips

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import com.appex.oliverstravels.R
import dialogs.ProgressDialog
import javax.inject.Inject
import trips.TripModel
import trips.TripsAdapter
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class SavedTripsActivity : BaseActivity() {

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<SavedTripsViewModel>

    /**
     * The factory is read only when viewModel is first accessed, which here happens in onCreate.
     */
    private val viewModel: SavedTripsViewModel by viewModels { viewModelInjectionFactory }

    /**
     * Stays null until onCreate assigns it, and the trips observer dereferences it with !!.
     */
    private var adapter: TripsAdapter? = null

    private fun registerObservers() {
        // Each emitted list replaces the whole adapter content.
        viewModel.trips.observe(this, { items: List<TripModel> ->
            adapter!!.replaceItems(items)
        })
        // In the view model, only switchItinerary writes this flag: true shows the shared progress
        // dialog and false dismisses it.
        viewModel.loading.observe(this, { loading: Boolean? ->
            if (loading!!) {
                ProgressDialog.getInstance().show(
                    getString(R.string.switching),
                    this
                )
            } else {
                ProgressDialog.getInstance().dismiss()
            }
        })
        // A successful switch finishes this screen. A regular itinerary is returned by id without
        // animation, and an inspiration is returned by its reference code.
        viewModel.switchResult.observe(this, EventObserver(onEventUnhandledContent = { (itineraryId, refCode, isInspiration) ->
            if (!isInspiration) finishAndRefreshMain(
                itineraryId,
                false
            ) else finishAndOpenInspiration(refCode)
        }))
        // Events posted by the view model's openTrip(TripModel) or deleteTrip ask for confirmation
        // before anything is deleted.
        viewModel.openTripEvents.observe(this, EventObserver(onEventUnhandledContent = {
            showDeleteDialog(it)
        }))
        // After a confirmed deletion the row is dropped locally, and openTrip then decides whether
        // the screen must move to another itinerary.
        viewModel.deleteEvents.observe(this, EventObserver(onEventUnhandledContent = {
            adapter?.removeTrip(it.id)
            openTrip(it)
        }))
        // Each error carries a string resource id and a throwable; the user sees the text and the
        // throwable goes to the log.
        viewModel.errors.observe(this, EventObserver(onEventUnhandledContent = {(text, throwable) ->
            Toast.makeText(this, getString(text), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(throwable)
        }))
    }

    /**
     * Builds the dialog and shows it at once. Only Yes calls deleteEntry, and No runs an empty
     * handler. The caller ignores the returned builder.
     */
    private fun showDeleteDialog(tripModel: TripModel): AlertDialog.Builder {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(resources.getString(R.string.delete_itinerary_title))
        alertDialogBuilder.setMessage(resources.getString(R.string.delete_itinerary_message))
        alertDialogBuilder.setPositiveButton(
            resources.getString(R.string.yes)
        ) { _, _ -> viewModel.deleteEntry(tripModel) }
        alertDialogBuilder.setNegativeButton(
            resources.getString(R.string.no)
        ) { _, _ -> onDeleteCancelled() }
        alertDialogBuilder.create().show()
        return alertDialogBuilder
    }

    private fun onDeleteCancelled() {}
    /**
     * Acts only when the deleted trip was the current one; otherwise the screen stays open. An
     * empty or null last reference finishes with an empty result. Any other reference starts a
     * switch, and a successful switch then finishes the screen through switchResult.
     */
    private fun openTrip(trip: TripModel) {
        if (trip.isCurrent) {
            val reference = viewModel.referenceHistory
            val lastItinId = reference.refCode
            val isNested = false // the repository finds the parent of a nested trip itself
            if (TextUtils.isEmpty(lastItinId)) {
                finishWithEmptyResult()
            } else {
                viewModel.switchItinerary(
                    lastItinId!!, isNested, trip.nestingConfiguration
                )
            }
        }
    }

    private fun finishWithEmptyResult() {
        // Itinerary id -1 is the same value that onActivityResult treats as no itinerary.
        val intent = LoginActivity.createItineraryIntent(-1, false)
        this.setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun finishAndRefreshMain(itineraryId: Long, animated: Boolean) {
        LogUtils.logInfo(
            this.javaClass,
            "finishAndRefreshMain $itineraryId animated=$animated"
        )
        // The id and the animation flag are passed back to the caller in the result intent before
        // the screen closes.
        val intent = LoginActivity.createItineraryIntent(itineraryId, animated)
        this.setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun finishAndOpenInspiration(referenceNumber: String) {
        LogUtils.logInfo(this.javaClass, "finishAndOpenInspiration $referenceNumber")
        this.setResult(
            Activity.RESULT_OK,
            LoginActivity.createInspirationIntent(referenceNumber)
        )
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Example: a result whose data holds id 42 finishes with 42, using
        // LoginActivity.isFirstLoad as the animation flag. Missing data or an id of -1 is logged
        // as an exception, and the screen stays open.
        if (requestCode == 415 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val itineraryId =
                    LoginActivity.getItineraryId(data)
                if (itineraryId != -1L) {
                    finishAndRefreshMain(
                        itineraryId,
                        LoginActivity.isFirstLoad(data)
                    )
                } else
                    LogUtils.logThrowable(
                        Exception("result itineraryId is wrong")
                    )
            } else
                LogUtils.logThrowable(
                    Exception("result without data")
                )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_itineraries)
        val recyclerView = this.findViewById<RecyclerView>(R.id.itineraries_rv)
        // The adapter receives the view model directly. It has to exist before registerObservers,
        // because the trips observer uses adapter!!.
        adapter = TripsAdapter(viewModel)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        registerObservers()
        viewModel.loadTrips()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add_black, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The add action starts LoginActivity for a result and consumes the click.
        if (item.itemId == R.id.action_add) {
            LoginActivity.startForResult(this, true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reports a screen-view event on every resume, using the default null label.
        viewModel.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_trips_and_events_activity_name
        )
    }
}
