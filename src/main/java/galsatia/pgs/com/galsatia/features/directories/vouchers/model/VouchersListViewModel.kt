/*
 * Backs a voucher list screen by loading the screen title, the itinerary's vouchers and, on
 * selection, the target to open next, and it publishes each result or error through LiveData.
 * Every loader has its own subscription. Each one disposes its previous subscription before
 * starting, works on the IO scheduler and posts on the main scheduler, so a newer request stops an
 * older one from publishing. Voucher lists are combined with the itinerary background asset so
 * that vouchers without an image still get one. `onCleared` disposes all three subscriptions.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary2.VoucherItem
import app.itinerary2.targetOfPair
import app.itinerary2.OpenTarget
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import app.itinerary4.VoucherSync
import com.appex.oliverstravels.R
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * The fragment observes the vouchers, the title, the errors and the navigation; only the view
 * model writes to them.
 */
class VouchersListViewModel @javax.inject.Inject constructor(
        private val schedulersProvider: SchedulerPair,
        private val vouchersRepository: VoucherSync,
        private val galsatiaRepository: GalsatiaRepository
) : ViewModel() {

    private var vouchersByItineraryDisposable: Disposable? = null
    private var screenDisposable: Disposable? = null
    private var voucherDisposable: Disposable? = null

    private val vouchers = MutableLiveData<List<VoucherItem>>()
    private val title = MutableLiveData<String>()
    private val errors = MutableLiveData<Event<Pair<Int, Throwable>>>()
    private val navigation = MutableLiveData<Event<OpenTarget>>()

    override fun onCleared() {
        vouchersByItineraryDisposable?.dispose()
        screenDisposable?.dispose()
        voucherDisposable?.dispose()
        super.onCleared()
    }

    fun getVouchers(): LiveData<List<VoucherItem>> = vouchers
    fun getErrors(): LiveData<Event<Pair<Int, Throwable>>> = errors
    fun getNavigation(): LiveData<Event<OpenTarget>> = navigation
    fun getTitle(): LiveData<String> = title

    fun sendAnalyticsEvent(
            category: Int,
            eventName: Int,
            label: (Itinerary) -> String? = { null },
            value: Long? = null
    ) {
        vouchersRepository.sendAnalyticsEvent(category, eventName, label, value)
    }

    /**
     * When the screen response has no data, the title is left as it was rather than cleared.
     */
    fun loadTitle(screen: Screen) {
        screenDisposable?.dispose()
        screenDisposable = galsatiaRepository
                .loadScreenForItinerary(screen)
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                        {
                            it.data?.let { title -> this@VouchersListViewModel.title.value = title }
                        },
                        {
                            errors.value = Event(R.string.error_general_loading to it)
                        }
                )
    }

    /**
     * Both the voucher list and the background asset have to load; if either fails, an error is
     * posted and no list is published.
     */
    fun loadVouchers(itineraryId: Long) {
        vouchersByItineraryDisposable?.dispose()
        vouchersByItineraryDisposable = Singles
                .zip(
                        vouchersRepository.loadItemsSingle(itineraryId),
                        galsatiaRepository.loadBackgroundAsset(itineraryId)
                ) { list, backgroundResponse ->
                    // vouchers without an image of their own get the itinerary background
                    list.map { item ->
                        if (!item.hasImage) {
                            // The items are changed in place rather than copied. Once one has been
                            // given the background, hasImage is true and a later load will not
                            // replace its path. With no background path, the item keeps no image.
                            backgroundResponse.data?.localPath?.let { path ->
                                item.imagePath = path
                                item.hasImage = true
                            }
                        }
                        item
                    }
                }
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                        { vouchers.value = it },
                        { errors.value = Event(R.string.error_general_loading to it) }
                )

    }

    /**
     * Pairs the tapped voucher with its freshly fetched attachment list and turns that pair into a
     * navigation target; a failed fetch posts an error and does not navigate.
     */
    fun loadVoucherAssets(voucherItem: VoucherItem) {
        voucherDisposable?.dispose()
        voucherDisposable = vouchersRepository
                .fetchButtonModelsSingle(voucherItem.id, "voucher")
                .map { newVoucher ->
                    voucherItem to newVoucher
                }
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                        { navigation.value = Event(it.targetOfPair()) },
                        { errors.value = Event(R.string.error_general_loading to it) }
                )
    }

}
