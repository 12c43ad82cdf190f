/*
 * Holds the state for a do-not-disturb screen. Each load, request or clear method starts a
 * repository stream on the I/O scheduler, takes its results on the main scheduler, and passes them
 * into LiveData that views observe. Loaded data and request results share the one dndData holder,
 * and a successful clear empties it. Failures become one-shot Events that pair a message resource
 * with the throwable. Each method disposes its own earlier subscription before starting a new one,
 * and onCleared disposes all of them.
 */
package galsatia.pgs.com.galsatia.features.dnd.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.appex.oliverstravels.R

import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

import app.resource.Resource

import app.itinerary3.Event
import app.itinerary3.SchedulerPair

import io.reactivex.disposables.Disposable

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.components.repository.model.dnd.DoNotDisturbData
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary

class DoNotDisturbViewModel @javax.inject.Inject constructor(
  private val schedulersProvider: SchedulerPair,
  private val galsatiaRepository: GalsatiaRepository
) : ViewModel() {

  private var dataSubscription: Disposable? = null
  private var screenSubscription: Disposable? = null
  private var roomSubscription: Disposable? = null
  private var unusedSubscription: Disposable? = null
  private var clearSubscription: Disposable? = null
  private var extraSubscription: Disposable? = null
  private var itinerarySubscription: Disposable? = null

  private val _screenText: MutableLiveData<String> = MutableLiveData()

  private val _dndData: MutableLiveData<DoNotDisturbData> = MutableLiveData()
  val dndData: LiveData<DoNotDisturbData> get() = _dndData

  private val _errors: MutableLiveData<Event<Pair<Int, Throwable>>> = MutableLiveData()
  val errors: LiveData<Event<Pair<Int, Throwable>>> get() = _errors

  val screenText: LiveData<String> get() = _screenText

  /**
   * This is true after loadDndData or requestDoNotDisturb succeeds, and false again after
   * resetData or a successful clear.
   */
  val hasDndData get() = _dndData.value != null

  /**
   * These default to 11:00 until loadItinerary replaces them with the itinerary's cut-off time.
   */
  var minutes = 0
  var hours = 11

  /**
   * With the defaults this is 11 * 60 + 0 = 660; after a cut-off of "22:30" it is 22 * 60 + 30 =
   * 1350.
   */
  val totalMinutes get() = (hours * 60) + minutes

  fun loadDndData() {
    dataSubscription?.dispose()

    // The current time is sent in whole seconds, because integer division by 1000 drops the
    // milliseconds.
    dataSubscription = galsatiaRepository
      .observeDoNotDisturb(DateTime().millis / DateTimeConstants.MILLIS_PER_SECOND)
      .observeOn(schedulersProvider.mainScheduler)
      .subscribeOn(schedulersProvider.ioScheduler)
      .subscribe(::postDndData, ::postScreenError)
  }

  fun loadScreenText(
    screen: Screen
  ) {
    // Disposing the earlier subscription first means only the most recent screen request can set
    // the text.
    screenSubscription?.dispose()

    screenSubscription = galsatiaRepository
      .loadScreenForItinerary(screen)
      .observeOn(schedulersProvider.mainScheduler)
      .subscribeOn(schedulersProvider.ioScheduler)
      .subscribe(::postScreenText, ::postScreenError)
  }

  fun sendAnalyticsEvent(
    screen: Int,
    eventTag: Int,
    label: (Itinerary) -> String? = { null },
    value: Long? = null
  ) {
    galsatiaRepository.sendAnalyticsEvent(
      screen,
      eventTag,
      label,
      value
    )
  }

  fun requestDoNotDisturb(requestedAt: Long, hour: Int, roomNumber: String) {
    roomSubscription?.dispose()

    roomSubscription = galsatiaRepository
      .requestDoNotDisturb(
        requestedAt,
        hour,
        roomNumber
      )
      .observeOn(schedulersProvider.mainScheduler)
      .subscribeOn(schedulersProvider.ioScheduler)
      .subscribe(::postRoomData, ::postRequestError)
  }

  override fun onCleared() {
    // Clear out subscriptions to avoid leaks
    dataSubscription?.dispose()
    screenSubscription?.dispose()
    roomSubscription?.dispose()
    unusedSubscription?.dispose()
    clearSubscription?.dispose()
    extraSubscription?.dispose()
    itinerarySubscription?.dispose()

    super.onCleared()
  }

  fun clearDoNotDisturb(requestedAt: Long) {
    clearSubscription?.dispose()

    // The requestedAt of the loaded or last requested data wins, and the argument is used only
    // when no data is held.
    clearSubscription = galsatiaRepository
      .cancelDoNotDisturbForCurrent(_dndData.value?.requestedAt ?: requestedAt)
      .observeOn(schedulersProvider.mainScheduler)
      .subscribeOn(schedulersProvider.ioScheduler)
      .subscribe(::onClearComplete, ::postCancelError)
  }

  fun resetData() {
    _dndData.value = null
  }

  fun loadItinerary() {
    itinerarySubscription?.dispose()

    itinerarySubscription = galsatiaRepository
      .currentItineraryObservable
      .observeOn(schedulersProvider.mainScheduler)
      .subscribeOn(schedulersProvider.ioScheduler)
      .subscribe(::applyCutOffTime, ::ignoreCancelError)
  }

  private fun postDndData(dndData: DoNotDisturbData) {
    _dndData.value = dndData
  }

  private fun postScreenText(textResource: Resource<String>) {
    // A Resource whose data is null leaves the current text as it is.
    textResource.data?.let { data ->
      _screenText.value = data
    }
  }

  private fun postScreenError(error: Throwable) {
    // Failures to load data and to load screen text both report the same general loading message.
    _errors.value = Event(R.string.error_general_loading to error)
  }

  private fun postRoomData(roomData: DoNotDisturbData) {
    _dndData.value = roomData
  }

  private fun postRequestError(error: Throwable) {
    _errors.value = Event(R.string.error_dnd_request to error)
  }

  /**
   * Emptying the data here lets observers see that no do-not-disturb request is active any more.
   */
  private fun onClearComplete() {
    _dndData.value = null
  }

  private fun postCancelError(error: Throwable) {
    _errors.value = Event(R.string.error_dnd_cancel to error)
  }

  // Takes hours and minutes from the itinerary's cut-off time, split at ':'
  private fun applyCutOffTime(itinerary: Itinerary) {
    // A null or empty cut-off leaves hours and minutes as they were.
    val cutOff = itinerary.dndCutOffTime
    if (!cutOff.isNullOrEmpty()) {
      val split = cutOff.split(":")

      // For "22:30", split gives ["22", "30"], so hours becomes 22 and minutes becomes 30.
      hours = split[0].toInt()
      minutes = split[1].toInt()
    }
  }

  /**
   * Errors from the itinerary stream are dropped, so hours and minutes keep their current values.
   */
  private fun ignoreCancelError(error: Throwable) {
    // Ignore this error
  }
}
