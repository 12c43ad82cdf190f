/*
 * Runs the start-up resolution from ItineraryRefResolver and reports its result or its error to
 * the UI as Event LiveData. loadStart, also reached through resolve, subscribes on the io
 * scheduler, observes on main, and disposes any earlier run first. The result and error properties
 * expose the same LiveData as getStartResult and getStartError. Receiver registration is passed
 * straight on to the resolver.
 */
package app.start

import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary3.Event
import app.itinerary3.SchedulerPair as SchedulersProvider
import javax.inject.Inject
import app.itinerary4.ItineraryRefResolver
import io.reactivex.disposables.Disposable

/**
 * SchedulersProvider here is the import alias of SchedulerPair, not the app.common class that
 * FeaturesViewModel uses.
 */
class StartViewModel @Inject constructor(
        private val schedulersProvider: SchedulersProvider,
        private val startRepository: ItineraryRefResolver
) : ViewModel() {

    private val startResult = MutableLiveData<Event<ItineraryRefResolver.ResolveResult>>()
    private val startError = MutableLiveData<Event<Throwable>>()
    private var disposable: Disposable? = null
    private var startDisposable: Disposable? = null

    public override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        startDisposable?.dispose()
    }

    fun getStartError(): LiveData<Event<Throwable>> {
        return startError
    }

    fun getStartResult(): LiveData<Event<ItineraryRefResolver.ResolveResult>> {
        return startResult
    }

    val result: LiveData<Event<ItineraryRefResolver.ResolveResult>> get() = startResult
    val error: LiveData<Event<Throwable>> get() = startError

    /** Same as loadStart(). */
    fun resolve() = loadStart()

    private fun onStartSuccess(resolveResult: ItineraryRefResolver.ResolveResult) {
        this.startResult.value = Event(resolveResult)
    }

    private fun onStartError(error: Throwable) {
        this.startError.value = Event(error)
    }

    fun loadStart() {
        // Disposing first stops an older run from delivering its outcome after a newer run has
        // started.
        disposable?.dispose()

        startRepository.loadResult()
                .subscribeOn(schedulersProvider.io)
                .observeOn(schedulersProvider.main)
                .subscribe(::onStartSuccess, ::onStartError)
                .also { disposable = it }
    }

    /**
     * Each pair gives a receiver together with its IntentFilter, and the pairs are spread
     * unchanged into the resolver's vararg.
     */
    fun registerReceivers(vararg receivers: Pair<BroadcastReceiver, IntentFilter>) {
        startRepository.registerReceivers(*receivers)
    }

    fun unregisterReceivers(vararg receivers: BroadcastReceiver) {
        startRepository.unregisterReceivers(*receivers)
    }
}
