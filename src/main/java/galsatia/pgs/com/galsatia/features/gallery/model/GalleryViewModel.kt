/*
 * Holds the gallery screen's state. It loads the day's pictures and the screen title from the
 * repository, subscribing on the IO scheduler and delivering results on the main scheduler into
 * LiveData that the activity observes. Each load disposes of its previous subscription before it
 * starts a new one, and onCleared disposes of both. Failures from either load go to a single
 * errors stream. currentPicture is written by the activity and read when the pictures arrive, so
 * the view can return to that picture.
 */
package galsatia.pgs.com.galsatia.features.gallery.model

import javax.inject.Inject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import com.appex.oliverstravels.R
import app.resource.Resource
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.common.GalleryPicture

class GalleryViewModel @Inject constructor(
    private val schedulersProvider: SchedulerPair,
    private val galsatiaRepository: GalsatiaRepository
) : ViewModel() {

    private val _title = MutableLiveData<String>()
    val title: LiveData<String>
        get() = _title

    private val _pictures = MutableLiveData<List<GalleryPicture>>()
    val pictures: LiveData<List<GalleryPicture>>
        get() = _pictures

    private val _selectedPicture = MutableLiveData<Event<GalleryPicture>>()
    val selectedPicture: LiveData<Event<GalleryPicture>>
        get() = _selectedPicture

    /**
     * The first value is a string resource id for the user message and the second is the cause.
     * Both load failures use the same resource.
     */
    private val _errors = MutableLiveData<Event<Pair<Int, Throwable>>>()
    val errors: LiveData<Event<Pair<Int, Throwable>>>
        get() = _errors

    private var analyticsDisposable: Disposable? = null
    private var picturesDisposable: Disposable? = null

    /**
     * The activity sets this from the intent or from saved state. Null means there is no picture
     * to jump to when the list arrives.
     */
    var currentPicture: GalleryPicture? = null

    override fun onCleared() {
        super.onCleared()
        analyticsDisposable?.dispose()
        picturesDisposable?.dispose()
    }

    fun clearCurrentPicture() {
        currentPicture = null
    }

    fun loadPictures() {
        // Disposing first means that repeated calls keep only the latest subscription, so an
        // earlier list is never delivered after a newer request.
        picturesDisposable?.dispose()
        picturesDisposable = galsatiaRepository.loadDailyPicturesFromCurrent()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(this::onPicturesLoaded, this::onPicturesError)
    }

    fun loadTitle(screen: Screen) {
        // This works the same way as the pictures load, but uses analyticsDisposable to track the
        // title subscription.
        analyticsDisposable?.dispose()
        analyticsDisposable = galsatiaRepository.loadScreenForItinerary(screen)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(this::onTitleLoaded, this::onTitleError)
    }

    // Names the grid screen uses for the members above and below.
    val error: LiveData<Event<Pair<Int, Throwable>>> get() = errors
    /**
     * These aliases return the same LiveData instances, so observers of either name see the same
     * updates.
     */
    val openPicture: LiveData<Event<GalleryPicture>> get() = selectedPicture
    fun setScreen(screen: Screen) = loadTitle(screen)
    fun trackEvent(categoryRes: Int, actionRes: Int) = sendAnalyticsEvent(categoryRes, actionRes)
    fun trackEventWithLabel(categoryRes: Int, actionRes: Int, label: (Itinerary?) -> String?) =
        sendAnalyticsEvent(categoryRes, actionRes, label)

    fun selectPicture(galleryPicture: GalleryPicture) {
        // LiveData.setValue must run on the main thread, so callers need to be on the UI thread.
        _selectedPicture.value = Event(galleryPicture)
    }

    fun sendAnalyticsEvent(
        categoryRes: Int,
        actionRes: Int,
        label: (Itinerary?) -> String? = { null } // no label
    ) {
        // The call is forwarded with no disposable kept. The label function receives a nullable
        // Itinerary, and the default returns null, which means no label.
        galsatiaRepository.skip(categoryRes, actionRes, label)
    }

    private fun onPicturesLoaded(pictures: List<GalleryPicture>) {
        _pictures.value = pictures
    }

    private fun onPicturesError(error: Throwable) {
        _errors.value = Event(R.string.error_general_loading to error)
    }

    private fun onTitleLoaded(resource: Resource<String>) {
        // A null value leaves the previous title in place rather than clearing it.
        val title = resource.value as String?
        title?.let { _title.value = it }
    }

    private fun onTitleError(error: Throwable) {
        _errors.value = Event(R.string.error_general_loading to error)
    }
}
