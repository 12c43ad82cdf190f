/*
 * Runs directory searches for the current itinerary and exposes the results, download progress and
 * errors as LiveData. loadItinerary keeps itineraryId in step with the repository's current
 * itinerary, and search uses whatever id is held at the time. All subscriptions sit in one
 * CompositeDisposable that onCleared disposes, and a new search removes the previous one from it.
 */
package ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary2.DirectoryItem
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import app.itinerary4.DirectoryRepository
import com.appex.oliverstravels.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository

class DirectorySearchViewModel @Inject constructor(
    private val schedulersProvider: SchedulerPair,
    private val directoryRepository: DirectoryRepository,
    private val galsatiaRepository: GalsatiaRepository,
) : ViewModel() {

    private val itinerariesSource = MutableLiveData<List<DirectoryItem>>()
    private val errorsSource = MutableLiveData<Event<Pair<Int, Throwable>>>()
    private val progressSource = MutableLiveData<Event<Pair<Long, Long>>>()

    private val disposable = CompositeDisposable()

    private var searchDisposable: Disposable? = null

    var criteria = ""
        private set

    /**
     * -1 until loadItinerary delivers an itinerary, and reset sets it back.
     */
    private var itineraryId: Long = -1

    val itineraries: LiveData<List<DirectoryItem>>
        get() = itinerariesSource

    val progress: LiveData<Event<Pair<Long, Long>>>
        get() = progressSource

    val errors: LiveData<Event<Pair<Int, Throwable>>>
        get() = errorsSource
    var searchQuery: String? = null

    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }

    /**
     * Each call adds another subscription, and earlier ones stay in the composite until onCleared.
     */
    fun loadItinerary() {
        disposable.add(
            galsatiaRepository.currentItineraryObservable.subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                    { itinerary -> itineraryId = itinerary.id },
                    { error -> errorsSource.postValue(Event(R.string.error_general_loading to error)) }

                )
        )
    }

    /**
     * Only wraps the counts for observers; nothing here computes them.
     */
    fun postProgress(downloaded: Long, size: Long) {
        progressSource.postValue(Event(downloaded to size))
    }

    fun reset() {
        criteria = ""
        itineraryId = -1
    }
    /**
     * criteria is stored first, so it holds the latest query even before results arrive.
     */
    fun search(criteria: String) {
        this.criteria = criteria
        // CompositeDisposable.remove also disposes the removed search, so its results cannot
        // arrive after the new query's.
        searchDisposable?.let { disposable.remove(it) }
        disposable.add(
            directoryRepository.searchDirectories(itineraryId, criteria).subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                    { itineraries -> itinerariesSource.postValue(itineraries) },
                    { error -> errorsSource.postValue(Event(R.string.error_general_loading to error)) }
                )
                .also { searchDisposable = it }
        )
    }

}
