/*
 * Loads the feature sections of an itinerary from the repository and exposes them, and any load
 * failure, to the UI as LiveData. loadFeatures subscribes on the io scheduler and observes on
 * main, so both callbacks set their values on the main thread. Only the latest subscription is
 * kept, and onCleared disposes it when the ViewModel goes away.
 */
package app.features.overview

import javax.inject.Inject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary3.Event
import app.common.SchedulersProvider
import app.itinerary4.FeaturesSection
import com.appex.oliverstravels.R
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository

class FeaturesViewModel @Inject constructor(
        private val schedulersProvider: SchedulersProvider,
        private val galsatiaRepository: GalsatiaRepository
) : ViewModel() {

    private val features: MutableLiveData<List<FeaturesSection>> = MutableLiveData()
    private val errors: MutableLiveData<Event<Pair<Int, Throwable>>> = MutableLiveData()
    private var disposable: Disposable? = null

    public override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    fun getErrors(): LiveData<Event<Pair<Int, Throwable>>> {
        return errors
    }

    fun getFeatures(): LiveData<List<FeaturesSection>> {
        return features
    }

    private fun onFeaturesLoaded(features: List<FeaturesSection>) {
        this.features.value = features
    }

    private fun onFeaturesError(error: Throwable) {
        // The Event pairs the string resource id of the general loading error with the throwable
        // that caused it.
        this.errors.value = Event(R.string.error_general_loading to error)
    }

    fun loadFeatures(itineraryId: Long) {
        // Disposing the previous load first means a late result for an older itinerary cannot
        // overwrite the newer one.
        disposable?.dispose()

        galsatiaRepository.loadFeaturesAsync(itineraryId)
                .subscribeOn(schedulersProvider.io)
                .observeOn(schedulersProvider.main)
                .subscribe(::onFeaturesLoaded, ::onFeaturesError)
                .also { disposable = it }
    }
}
