/*
 * Loads one voucher and its attachments for a details screen and exposes them, with loading, error
 * and navigation signals, as LiveData. `loadItinerary` must run first: it fetches the current
 * itinerary together with the voucher for `voucherId`, and both `loadButtons` and
 * `startVideoDownload` depend on what it stores. Each loader does its repository work on the IO
 * scheduler and posts results on the main scheduler. Before starting, it disposes its own previous
 * subscription, so only the newest request can publish. `onCleared` disposes every outstanding
 * subscription. A block of alias members at the end exposes the same LiveData and loaders under
 * the names the voucher fragments call.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.model

import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.documents.DocumentItem
import app.itinerary.ItineraryTaskManager
import app.itinerary.ItineraryTaskManager.ItineraryProgressReceiver
import app.itinerary.buttons.ButtonModel
import app.itinerary.buttons.ButtonState
import app.itinerary2.VoucherItem
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import app.services.ServiceLauncher
import app.itinerary4.VoucherSync
import com.appex.oliverstravels.R
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import galsatia.com.galsatia.components.database.dao.FileAssetDao
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.vouchers.service.VouchersDownloadService
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * Injected view model; its LiveData fields are private and mutable, and they are handed out only
 * through read-only getters or the alias properties.
 */
class VoucherDetailsViewModel @javax.inject.Inject constructor(
        private val schedulersProvider: SchedulerPair,
        private val vouchersRepository: VoucherSync,
        private val itineraryHolder: ItineraryHolder,
        private val serviceStarter: ServiceLauncher,
        private val localBroadcastManager: LocalBroadcastManager
) : ViewModel() {

    /**
     * Stays null until `loadItinerary` succeeds, and is set to null again if the current itinerary
     * comes back null; while it is null, `startVideoDownload` does nothing.
     */
    var itineraryId: Long? = null
    private var itineraryDisposable: Disposable? = null
    private var backgroundDisposable: Disposable? = null
    private var videoDisposable: Disposable? = null
    private var vouchersDisposable: Disposable? = null
    /**
     * -1 means no voucher has been chosen; callers must set a real id before calling
     * `loadItinerary`, `loadBackgroundImage` or `loadVideo`.
     */
    var voucherId: Long = -1L

    private val voucherDetails = MutableLiveData<VoucherItem>()
    private val backgroundImageUrl = MutableLiveData<String>()
    /**
     * First is the local file path, or null when the asset has no record; second is the
     * `forDownload` flag passed to `loadVideo`.
     */
    private val videoAsset = MutableLiveData<Pair<String?, Boolean>>()
    private val buttons = MutableLiveData<List<ButtonModel>>()
    private val urlEvents = MutableLiveData<Event<Pair<String, DocumentItem>>>()
    private val errors = MutableLiveData<Event<Pair<Int, Throwable>>>()
    private val loadingState = MutableLiveData<Event<Boolean>>()
    private val progressState = MutableLiveData<Event<Boolean>>()
    private val downloadState = MutableLiveData<Event<Boolean>>()

    /**
     * Disposes all four subscriptions so no callback writes to LiveData after the view model is
     * gone.
     */
    override fun onCleared() {
        itineraryDisposable?.dispose()
        vouchersDisposable?.dispose()
        backgroundDisposable?.dispose()
        videoDisposable?.dispose()
        super.onCleared()
    }

    fun getVoucherDetails(): LiveData<VoucherItem> = voucherDetails
    fun getErrors(): LiveData<Event<Pair<Int, Throwable>>> = errors
    fun getLoadingState(): LiveData<Event<Boolean>> = loadingState
    fun getBackgroundImageUrl(): LiveData<String> = backgroundImageUrl
    /**
     * Falls back to -1 while no voucher has been delivered, matching the "no voucher" value of
     * `voucherId`.
     */
    fun getDetailsId() = getVoucherDetails().value?.id ?: -1L
    fun getProgressState(): LiveData<Event<Boolean>> = progressState
    fun getDownloadState(): LiveData<Event<Boolean>> = downloadState
    fun getButtons(): LiveData<List<ButtonModel>> = buttons
    /**
     * Sets the value directly, so it must be called on the main thread; the button click handlers
     * built in `loadButtons` run there.
     */
    fun postUrlEvent(url: String, buttonItem: DocumentItem) {
        urlEvents.value = Event(url to buttonItem)
    }
    fun getUrlEvents(): LiveData<Event<Pair<String, DocumentItem>>> = urlEvents
    fun getVoucherTitle() = getVoucherDetails().value?.title.orEmpty()
    /**
     * Starts the download service in the foreground, passing the voucher id as a string extra, so
     * voucher 42 is sent as "42". The `?: return` leaves the whole call unstarted when the
     * itinerary has not loaded yet.
     */
    fun startVideoDownload() {
        serviceStarter.startItineraryService(
                service = VouchersDownloadService::class.java,
                itineraryId = itineraryId ?: return,
                extra = ("DOWNLOADD_SINGLE_VIDEO" to voucherId.toString()),
                foreground = true
        )
    }
    fun getVideoAsset(): LiveData<Pair<String?, Boolean>> = videoAsset

    /**
     * Reads false both when the voucher has no image and when no voucher has loaded yet.
     */
    fun isVoucherReady() = getVoucherDetails().value?.hasImage ?: false

    fun setLoadingState(visibility: Boolean) {
        loadingState.value = Event(visibility)
    }
    fun setProgressState(visibility: Boolean) {
        progressState.value = Event(visibility)
    }
    fun setDownloadState(visibility: Boolean) {
        downloadState.value = Event(visibility)
    }
    /**
     * The label is a lambda that receives the itinerary, so the repository decides which itinerary
     * supplies it; by default no label is sent.
     */
    fun sendAnalyticsEvent(
            category: Int,
            eventName: Int,
            label: (Itinerary) -> String? = { null },
            value: Long? = null
    ) {
        vouchersRepository.sendAnalyticsEvent(category, eventName, label, value)
    }

    /**
     * The receiver hears only local broadcasts with the action "ACTION_PROGRESS". Each
     * registration should be matched by a call to `unregisterProgressReceiver`.
     */
    fun registerProgressReceiver(progressChangeReceiver: ItineraryProgressReceiver) {
        localBroadcastManager.registerReceiver(progressChangeReceiver, IntentFilter("ACTION_PROGRESS"))
    }

    fun unregisterProgressReceiver(progressChangeReceiver: ItineraryProgressReceiver) {
        localBroadcastManager.unregisterReceiver(progressChangeReceiver)
    }

    /**
     * Both sources must succeed before anything is posted; if either fails, only the error is
     * published and the earlier voucher value stays in place.
     */
    fun loadItinerary() {
        if (voucherId == -1L) return
        itineraryDisposable?.dispose()
        itineraryDisposable = Singles
                .zip(
                        itineraryHolder.currentItinerary,
                        vouchersRepository.observeItem(voucherId)
                )
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                        { (itinerary, voucher) ->
                            itineraryId = itinerary?.id
                            // This also fills the `itinerary` property that the fragments read, so
                            // it stays in step with `itineraryId`.
                            this.itinerary = itinerary
                            voucherDetails.value = voucher
                        },
                        { errors.value = Event(R.string.error_general_loading to it) }
                )
    }

    /**
     * Publishes the local path of the background image asset, or null when the asset has no
     * record.
     */
    fun loadBackgroundImage() {
        backgroundDisposable?.dispose()
        backgroundDisposable = vouchersRepository.fetchAssetSingle(
                voucherId,
                FileAssetDao.FileAssetType.VOUCHER,
                "BACKGROUND_IMAGE"
        )
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                        { backgroundImageUrl.value = it?.localPath },
                        { errors.value = Event(R.string.error_general_loading to it) }
                )
    }

    /**
     * `forDownload` travels with the path, so one observer can tell a plain load apart from one
     * that was asked for in order to download.
     */
    fun loadVideo(forDownload: Boolean = false) {
        videoDisposable?.dispose()
        videoDisposable = vouchersRepository.fetchAssetSingle(
                voucherId,
                FileAssetDao.FileAssetType.VOUCHER,
                "VIDEO"
        )
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                        { videoAsset.value = it?.localPath to forDownload },
                        { errors.value = Event(R.string.error_general_loading to it) }
                )
    }

    /**
     * Returns without doing anything until `loadItinerary` has delivered a voucher. Every
     * attachment becomes a completed directory-attachment button whose click posts a URL event
     * paired with the source item.
     */
    fun loadButtons() {
        val item = getVoucherDetails().value ?: return
        vouchersDisposable?.dispose()
        vouchersDisposable = vouchersRepository
                .fetchButtonModelsSingle(item.id, "voucher")
                .map { buttons ->
                    buttons.map { buttonItem ->
                        ButtonModel.Attachment(
                                type = ButtonType.DIRECTORY_ATTACHMENT,
                                title = buttonItem.title,
                                subtitle = buttonItem.subtitle,
                                state = ButtonState.Completed
                        ) {
                            // the fallback url is opened only when the item has no url of its own
                            buttonItem.url?.let { url ->
                                postUrlEvent(url, buttonItem)
                            } ?: postUrlEvent(buttonItem.fallbackUrl.orEmpty(), buttonItem)
                        }
                    }
                }
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                        { buttons.value = it },
                        { errors.value = Event(R.string.error_general_loading to it) }
                )
    }

    // --- Names the voucher fragments use ---
    var itinerary: Itinerary? = null
    /**
     * The alias properties below hand out the same LiveData instances as the getters, so observing
     * either name sees the same updates.
     */
    val voucher: LiveData<VoucherItem> get() = voucherDetails
    val menuItems: LiveData<List<ButtonModel>> get() = buttons
    val documentEvents: LiveData<Event<Pair<String, DocumentItem>>> get() = urlEvents
    val imagePath: LiveData<String> get() = backgroundImageUrl
    /**
     * `loadVoucher` calls `loadVideo` with `forDownload` false, and `shareText` returns the
     * voucher title, or an empty string before the voucher loads.
     */
    fun loadData() = loadButtons()
    fun loadVoucher() = loadVideo()
    fun shareText() = getVoucherTitle()
    fun trackShare(category: Int, action: Int, label: () -> String?, itinerary: Itinerary?) =
        sendAnalyticsEvent(category, action, { label() })
}

// The launcher names these parameters clazz/starterAction/isForeground; this view model passes them by its own names.
private fun <T> ServiceLauncher.startItineraryService(service: Class<T>, itineraryId: Long, extra: Pair<String, String>?, foreground: Boolean) =
    startItineraryService(service, itineraryId, extra, foreground)
