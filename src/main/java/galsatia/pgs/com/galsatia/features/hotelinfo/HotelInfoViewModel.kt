/*
 * Loads hotel info and the screen title from GalsatiaRepository on the io scheduler and publishes
 * them, along with wrapped errors and itinerary-selection events, as read-only LiveData for
 * HotelInfoActivity. Each load keeps its own Disposable, replacing any previous one, and onCleared
 * disposes both. Analytics calls pass straight through to the repository.
 */
package galsatia.pgs.com.galsatia.features.hotelinfo

import io.reactivex.disposables.Disposable

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import com.appex.oliverstravels.R
import app.viewmodel.FeatureListener
import app.model.hotel.HotelInfo
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary

class HotelInfoViewModel @javax.inject.Inject constructor(
    private val schedulersProvider: SchedulerPair,
    private val galsatiaRepository: GalsatiaRepository
) : ViewModel(), FeatureListener {

    private val titleData: MutableLiveData<String> = MutableLiveData()
    private val hotelInfoData: MutableLiveData<HotelInfo> = MutableLiveData()
    private val errorData = MutableLiveData<Event<Pair<Int, Throwable>>>()
    private val itineraryIdData: MutableLiveData<Event<Long>> = MutableLiveData()

    private var screenDisposable: Disposable? = null

    private var loadDisposable: Disposable? = null

    val errors: LiveData<Event<Pair<Int, Throwable>>>
        get() = errorData

    val hotelInfo: LiveData<HotelInfo>
        get() = hotelInfoData

    val title: LiveData<String>
        get() = titleData

    val itineraryId: LiveData<Event<Long>>
        get() = itineraryIdData

    /**
     * Called through FeatureListener; the selected id is wrapped in an Event and posted so the
     * activity can open FeaturesActivity.
     */
    override fun onItinerarySelected(itineraryItemId: Long) {
        itineraryIdData.postValue(Event(itineraryItemId))
    }

    override fun onCleared() {
        super.onCleared()
        screenDisposable?.dispose()
        loadDisposable?.dispose()
    }

    fun loadHotelInfo() {
        // Disposing the previous request first means only the newest load can post a result; a
        // failure posts error_general_loading together with the throwable.
        loadDisposable?.dispose()
        loadDisposable = galsatiaRepository.loadOperatorInfo()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ hotelInfoData.postValue(it) },
                { errorData.postValue(Event(R.string.error_general_loading to it)) })
    }

    fun trackScreen(screen: Screen) {
        screenDisposable?.dispose()
        // A resource without data leaves the title unchanged; errors go to the same errorData as
        // loadHotelInfo.
        screenDisposable = galsatiaRepository.loadScreenForItinerary(screen)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ resource ->
                resource.data?.let { name ->
                    titleData.postValue(name)
                }
            },
                { errorData.postValue(Event(R.string.error_general_loading to it)) })
    }

    /**
     * The label lambda is handed to the repository without being called; the default gives a null
     * label.
     */
    fun sendAnalyticsEvent(
        categoryId: Int,
        actionId: Int,
        label: (Itinerary?) -> String? = { null }
    ) {
        galsatiaRepository.sendAnalyticsEvent(categoryId, actionId, label)
    }

}
