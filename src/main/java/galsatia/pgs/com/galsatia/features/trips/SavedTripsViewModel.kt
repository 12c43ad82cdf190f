/*
 * Backs the saved-trips screen: it loads trip and inspiration lists, switches the active itinerary
 * and deletes trips. Each of these runs as an RxJava chain on the I/O scheduler and is observed on
 * the main scheduler. Each operation keeps its own Disposable; calling an operation again disposes
 * its previous subscription first, and onCleared disposes all four. One-off outcomes (switch
 * results, trip and delete events, errors) reach the UI wrapped in Event, while the lists and the
 * loading flag are held as plain LiveData values. Several members only forward or mirror others:
 * previousTrips mirrors inspirations, tripSwitch mirrors switchResult, and deleteTrip, reload and
 * the code-based openTrip call other methods.
 */
package galsatia.pgs.com.galsatia.features.trips

import android.app.ActivityOptions
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary.ItineraryTaskManager
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import app.itinerary4.SwitchData
import app.services.ServiceLauncher
import com.appex.oliverstravels.R
import trips.TripModel
import javax.inject.Inject
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.ReferenceHistory
import galsatia.pgs.com.galsatia.rx.observables.InspirationManager
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class SavedTripsViewModel @Inject constructor(
    private val schedulersProvider: SchedulerPair,
    private val galsatiaRepository: GalsatiaRepository,
    private val referenceHistoryService: ReferenceHistoryService,
    private val itineraryObservables: ItineraryObservables,
    private val serviceStarter: ServiceLauncher,
    private val downloadTaskManager: ItineraryTaskManager,
    private val inspirationObservables: InspirationManager
) : ViewModel() {

    /**
     * There is one disposable per operation, so only the latest call of each operation stays
     * subscribed.
     */
    private var tripsDisposable: Disposable? = null
    private var inspirationsDisposable: Disposable? = null
    private var deleteDisposable: Disposable? = null
    private var switchDisposable: Disposable? = null

    private val _trips = MutableLiveData<List<TripModel>>()
    private val _inspirations = MutableLiveData<List<TripModel>>()
    /**
     * True while a switch subscription is active; see switchItinerary.
     */
    private val _loading = MutableLiveData<Boolean>()
    private val _switchResult = MutableLiveData<Event<SwitchData>>()
    private val _openTripEvents = MutableLiveData<Event<TripModel>>()
    private val _deleteEvents = MutableLiveData<Event<TripModel>>()
    /**
     * Pairs the string resource id of the message with the throwable that caused it.
     */
    private val _errors = MutableLiveData<Event<Pair<Int, Throwable>>>()

    val trips: LiveData<List<TripModel>>
        get() = _trips

    val inspirations: LiveData<List<TripModel>>
        get() = _inspirations

    /** The recent trips of the home screen's drawer (see reload). */
    val previousTrips: LiveData<List<TripModel>>
        get() = _inspirations

    val loading: LiveData<Boolean>
        get() = _loading

    val switchResult: LiveData<Event<SwitchData>>
        get() = _switchResult

    /**
     * Returns the same LiveData as switchResult, so observers of either one see the same events.
     */
    val tripSwitch: LiveData<Event<SwitchData>>
        get() = _switchResult

    val openTripEvents: LiveData<Event<TripModel>>
        get() = _openTripEvents

    val deleteEvents: LiveData<Event<TripModel>>
        get() = _deleteEvents

    val errors: LiveData<Event<Pair<Int, Throwable>>>
        get() = _errors

    /**
     * Read from the service on every access rather than cached.
     */
    val referenceHistory: ReferenceHistory
        get() = referenceHistoryService.getLastRefCode()

    fun loadTrips() {
        tripsDisposable?.dispose()
        // On error the current list stays unchanged and error_general_loading is posted.
        tripsDisposable = galsatiaRepository.loadReferenceHistory()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { _trips.value = it },
                { _errors.value = Event(R.string.error_general_loading to it) }
            )
    }

    fun loadInspirations() {
        inspirationsDisposable?.dispose()
        // Fills both inspirations and previousTrips, because both expose _inspirations.
        inspirationsDisposable = galsatiaRepository.loadMenuItemsLimited()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { _inspirations.value = it },
                { _errors.value = Event(R.string.error_general_loading to it) }
            )
    }

    /**
     * The label function maps an itinerary to the event label. The default, IgnoreItineraryLabel,
     * gives null.
     */
    fun sendAnalyticsEvent(
        titleResId: Int,
        actionResId: Int,
        label: (Itinerary) -> String? = IgnoreItineraryLabel
    ) =
        galsatiaRepository.sendAnalyticsEvent(titleResId, actionResId, label)

    fun switchItinerary(
        newRefCode: String,
        isNested: Boolean = false,
        nestingConfiguration: Long?,
        isFirstParse: Boolean = false,
        options: ActivityOptions? = null
    ) {
        // Example: two calls in a row dispose the first switch, whose doFinally sets loading to
        // false. The new subscription then sets it to true, so the dialog follows the newest call.
        switchDisposable?.dispose()
        switchDisposable = galsatiaRepository
            .skip(newRefCode, isNested, nestingConfiguration)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .doOnSubscribe {
                _loading.value = true
            }
            .doFinally {
                _loading.value = false
            }
            .subscribe(
                {
                // The SwitchData from the repository is copied with this call's isFirstParse as
                // didAutoOpen and with its options.
                _switchResult.value = Event(it.copy(
                    didAutoOpen = isFirstParse,
                    activityOptions = options
                ))
            },
            {
                _errors.value = Event(R.string.error_itinerary_switch to it)
            })
    }

    /**
     * Disposes every pending chain so that no callback writes LiveData after the view model is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        tripsDisposable?.dispose()
        inspirationsDisposable?.dispose()
        deleteDisposable?.dispose()
        switchDisposable?.dispose()
    }

    fun deleteEntry(tripModel: TripModel) {
        deleteDisposable?.dispose()

        // Inspirations are removed by reference code; any other trip is deleted by id and
        // reference code.
        deleteDisposable = if (tripModel.isInspiration) {
            inspirationObservables.removeInspirationByRef(tripModel.referenceNumber)
        } else {
            itineraryObservables.deleteItinerary(tripModel.id, tripModel.referenceNumber)
        }
        .subscribeOn(schedulersProvider.ioScheduler)
        .observeOn(schedulersProvider.mainScheduler)
        .subscribe(
            {
                // The analytics label is the trip's reference code, whatever itinerary the label
                // function receives. After that, deleteEvents lets the screen drop the row.
                sendAnalyticsEvent(
                    R.string.ga_event_category_delete,
                    if (tripModel.isInspiration) {
                        R.string.ga_event_action_inspiration_delete
                    } else {
                        R.string.ga_event_action_itinerary_delete
                    },
                    { tripModel.referenceNumber }
                )
                _deleteEvents.value = Event(tripModel)
            },
            {
                _errors.value = Event(R.string.error_general_loading to it)
            }
        )
        // Runs right after subscribing, without waiting for the deletion result. It cancels the
        // offline maps download for the trip id and reports a mapOffline error to the task
        // manager.
        if (!tripModel.isInspiration) {
            serviceStarter.cancelOfflineMapsDownload(tripModel.id)
            downloadTaskManager.reportError(tripModel.id, "mapOffline")
        }
    }

    fun openTrip(tripModel: TripModel) {
        // Only posts an event; the saved-trips screen answers it with the delete dialog.
        _openTripEvents.value = Event(tripModel)
    }

    /** TripsAdapter's delete button: asks for confirmation (openTripEvents). */
    fun deleteTrip(tripModel: TripModel) = openTrip(tripModel)

    /** Reloads the recent trips of the drawer. */
    fun reload() = loadInspirations()

    /**
     * Opens a saved trip. isMain is false for a nested trip; fromCode is true when the code was
     * typed in rather than picked (the trip then opens as a first start). name is for the log.
     */
    fun openTrip(
        referenceCode: String,
        isInspiration: Boolean = false,
        nestingConfiguration: Long? = null,
        isMain: Boolean = true,
        name: String? = null,
        fromCode: Boolean = false
    ) {
        // isInspiration and name are used only in this log line; the switch itself ignores them.
        LogUtils.logInfo(SavedTripsViewModel::class.java, "Opening ${name ?: referenceCode}, inspiration: $isInspiration")
        // Example: isMain = false and fromCode = true give a nested switch with isFirstParse true,
        // so the posted SwitchData has didAutoOpen true. No ActivityOptions are passed, so the
        // options field is null.
        switchItinerary(referenceCode, !isMain, nestingConfiguration, fromCode)
    }
}

/** The reference of the trip to open (MainActivity's name for refCode). */
val SwitchData.referenceCode: String get() = refCode

/**
 * Exposes activityOptions, which switchItinerary sets from its options argument.
 */
val SwitchData.options: ActivityOptions? get() = activityOptions
