/*
 * Loads an itinerary's summary days and screen title from GalsatiaRepository and exposes them as
 * LiveData of DaysState and TitleState, plus one-off navigation events. loadDays and loadTitle
 * subscribe on the io scheduler, observe on the main scheduler, and turn each result or error into
 * a state object with postValue. Each load keeps its Disposable, so calling it again replaces the
 * previous subscription, and onCleared disposes both.
 */
package galsatia.pgs.com.galsatia.features.summary

import javax.inject.Inject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import app.resource.Resource
import io.reactivex.disposables.Disposable
import summary.SummaryDay
import summary.SummaryState.DaysState
import summary.SummaryState.NavigationEvent
import summary.SummaryState.TitleState
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary

class SummaryViewModel @Inject constructor(
    private val schedulersProvider: SchedulerPair,
    private val galsatiaRepository: GalsatiaRepository) : ViewModel() {

    /**
     * Only one subscription per load stays live: the next call disposes the old one before storing
     * the new one, so repeated loads do not stack.
     */
    private var daysDisposable: Disposable? = null
    private var titleDisposable: Disposable? = null

    /**
     * Written only through postValue, and handed out read-only by the getters below.
     */
    private val daysData = MutableLiveData<DaysState>()
    private val titleData = MutableLiveData<TitleState>()
    private val navigationEvents = MutableLiveData<Event<NavigationEvent>>()

    private fun onDaysLoaded(pair: Pair<List<SummaryDay>, Boolean>) {
        // first holds the list of days and second is the flag that ends up in
        // DaysAdapter.showDays.
        daysData.postValue(DaysState.DaysLoaded(pair.first, pair.second))
    }

    private fun onDaysError(error: Throwable) {
        daysData.postValue(DaysState.DaysError(error))
    }

    private fun onTitleLoaded(resource: Resource<String>) {
        resource.let {
            val title = it.data
            // A resource with null data posts nothing, so observers keep the last title they
            // received.
            if (title != null)
                titleData.postValue(TitleState.TitleLoaded(title))
        }
    }

    private fun onTitleError(error: Throwable) {
        titleData.postValue(TitleState.TitleError(error))
    }

    fun openDay(day: SummaryDay, fromSummary : Boolean) {
        // postValue may be called from any thread. If several posts land before the main thread
        // runs, only the last one is delivered.
        navigationEvents.postValue(Event(NavigationEvent.OpenDay(day, fromSummary)))
    }

    fun getDaysData(): LiveData<DaysState> {
        return daysData
    }

    fun getTitleData(): LiveData<TitleState> {
        return titleData
    }

    fun getNavigationEvents(): LiveData<Event<NavigationEvent>> {
        return navigationEvents
    }

    fun loadDays() {
        daysDisposable?.dispose()
        daysDisposable = galsatiaRepository.observeMessagesState()
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(this::onDaysLoaded, this::onDaysError)
    }

    fun loadTitle(screen: Screen) {
        titleDisposable?.dispose()
        titleDisposable = galsatiaRepository.loadScreenForItinerary(screen)
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(this::onTitleLoaded, this::onTitleError)
    }

    /**
     * The default label returns null, for events that carry no itinerary label.
     */
    fun sendAnalyticsEvent(categoryId: Int, actionId: Int, label: (Itinerary?) -> String? = { null }) {
        galsatiaRepository.skip(categoryId, actionId, label)
    }

    override fun onCleared() {
        // Disposes both repository subscriptions so that no callbacks reach this ViewModel after
        // it is cleared.
        super.onCleared()
        daysDisposable?.dispose()
        titleDisposable?.dispose()
    }
}
