/*
 * Exposes a settings screen's state and errors as LiveData, backed by MainRepository calls that
 * subscribe on the io scheduler and deliver on the main scheduler. Loading posts a SettingsData
 * value; renaming reads that value, so it only does something after a load has delivered. Each
 * failure is posted as an Event pairing a string resource id with the throwable. Each async
 * operation keeps its own Disposable: a new call disposes the previous one, and onCleared disposes
 * both.
 */
package galsatia.pgs.com.galsatia.features.settings

import javax.inject.Inject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import com.appex.oliverstravels.R
import settingsdata.SettingsData
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.repository.main.MainRepository
import galsatia.pgs.com.galsatia.model.Itinerary

class SettingsViewModel @Inject constructor(
    val schedulersProvider: SchedulerPair,
    val mainRepository: MainRepository
) : ViewModel() {

    private val _settingsData = MutableLiveData<SettingsData>()
    val settingsData: LiveData<SettingsData> get() = _settingsData

    /**
     * Load and rename failures share this stream and differ only by the resource id in the pair.
     */
    private val _errorData = MutableLiveData<Event<Pair<Int, Throwable>>>()
    val errorData: LiveData<Event<Pair<Int, Throwable>>> get() = _errorData

    // Names the settings screen uses for the members above and below.
    val state: LiveData<SettingsData> get() = settingsData
    val error: LiveData<Event<Pair<Int, Throwable>>> get() = errorData
    fun setSwitchChecked(checked: Boolean) = setNotificationsEnabled(checked)
    fun updateClientName(friendlyName: String) = renameItinerary(friendlyName)
    fun trackEvent(categoryId: Int, actionId: Int) = sendAnalyticsEvent(categoryId, actionId)

    /**
     * postValue hands the value to the main thread; if several posts happen before it runs,
     * observers see only the last.
     */
    private fun postSettings(data: SettingsData) {
        _settingsData.postValue(data)
    }

    private fun postLoadError(throwable: Throwable) {
        _errorData.postValue(Event(
            R.string.error_general_loading to throwable
        ))
    }

    var loadDisposable: Disposable? = null
    var nameUpdateDisposable: Disposable? = null

    override fun onCleared() {
        super.onCleared()

        loadDisposable?.dispose()
        nameUpdateDisposable?.dispose()
    }

    fun loadSettings() {
        // Disposing first means only the newest load can post a result.
        loadDisposable?.dispose()

        loadDisposable = mainRepository.loadNotificationStatus()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { postSettings(it) },
                { postLoadError(it) }
            )
    }

    /**
     * Runs synchronously with no disposable: it forwards the flag to setLocationPermission, then
     * logs an event whose action id follows the flag, e.g. false gives
     * ga_event_action_settings_notifications_off.
     */
    fun setNotificationsEnabled(enabled: Boolean) {
        mainRepository.setLocationPermission(enabled)
        mainRepository.sendAnalyticsEventWithLabel(
            R.string.ga_event_category_settings,
            if (enabled) R.string.ga_event_action_settings_notifications_on
            else R.string.ga_event_action_settings_notifications_off
        )
    }

    fun sendAnalyticsEvent(
        categoryId: Int,
        actionId: Int,
        label: Itinerary.() -> String? = { null }
    ) {
        mainRepository.sendAnalyticsEvent(
            categoryId,
            actionId,
            label
        )
    }

    private fun sendNameChangeEvent(name: String) {
        mainRepository.sendAnalyticsEventWithLabel(
            R.string.ga_event_category_settings,
            R.string.ga_event_action_settings_name_change,
            name
        )
    }

    private fun postNameUpdateError(throwable: Throwable) {
        _errorData.postValue(Event(R.string.error_name_update to throwable))
    }

    fun renameItinerary(friendlyName: String) {
        // value is only set once a load's postValue has run; if it is still null, the rename is
        // skipped with no error posted.
        settingsData.value?.itineraryDetails?.itinerary?.let { itinerary ->
            nameUpdateDisposable?.dispose()
            // Passes the current client name, ref number and id (as Long) along with the new
            // friendly name. On success it logs the new name, and on failure it posts
            // error_name_update.
            nameUpdateDisposable = mainRepository.createItinerary(
                itinerary.clientName,
                friendlyName,
                itinerary.refNumber,
                itinerary.id.toLong()
            )
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                    { sendNameChangeEvent(friendlyName) },
                    { postNameUpdateError(it) }
                )
        }
    }
}
