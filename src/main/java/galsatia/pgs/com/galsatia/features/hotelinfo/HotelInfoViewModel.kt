package galsatia.pgs.com.galsatia.features.hotelinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.s_2
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import com.appex.oliverstravels.R
import feature.FeatureListener
import app.model.hotel.HotelInfo
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * Implements FeatureListener so the feature list can report selections, which are republished as
 * itineraryId events.
 */
class HotelInfoViewModel(
    private val schedulersProvider: SchedulerPair,
    private val galsatiaRepository: GalsatiaRepository
) : ViewModel(), FeatureListener {

    private val titleData: s_2<String> = s_2()
    private val hotelInfoData: s_2<HotelInfo> = s_2()
    private val errorData = s_2<Event<Pair<Int, Throwable>>>()
    private val itineraryIdData: s_2<Event<Long>> = s_2()

    private var screenDisposable: v9.b_2? = null

    private var loadDisposable: v9.b_2? = null

    val errors: LiveData<Event<Pair<Int, Throwable>>>
        get() = errorData

    val hotelInfo: LiveData<HotelInfo>
        get() = hotelInfoData

    val title: LiveData<String>
        get() = titleData

    val itineraryId: LiveData<Event<Long>>
        get() = itineraryIdData

    override fun onItinerarySelected(itineraryItemId: Long) {
        itineraryIdData.p(Event(itineraryItemId))
    }

    /**
     * Both load subscriptions end with the view model.
     */
    override fun onCleared() {
        super.onCleared()
        screenDisposable?.dispose()
        loadDisposable?.dispose()
    }

    fun loadHotelInfo() {
        // A repeated call disposes the earlier load before starting a new one.
        loadDisposable?.dispose()
        loadDisposable = galsatiaRepository.loadOperatorInfo()
            .x(schedulersProvider.getIoScheduler())
            .s(schedulersProvider.getMainScheduler())
            .v({ hotelInfoData.p(it) },
                { errorData.p(Event(R.string.error_general_loading to it)) })
    }

    fun trackScreen(screen: Screen) {
        // Calling this again disposes the earlier screen lookup first.
        screenDisposable?.dispose()
        screenDisposable = galsatiaRepository.loadScreenForItinerary(screen)
            .x(schedulersProvider.getIoScheduler())
            .s(schedulersProvider.getMainScheduler())
            .v({ resource ->
                resource.data?.let { name ->
                    titleData.p(name)
                }
            },
                { errorData.p(Event(R.string.error_general_loading to it)) })
    }

    fun sendAnalyticsEvent(
        categoryId: Int,
        actionId: Int,
        label: (Itinerary?) -> String? = { null }
    ) {
        galsatiaRepository.sendAnalyticsEvent(categoryId, actionId, label)
    }

}
