/*
 * Holds the state of one directory screen. A directory id set by the caller drives a zipped load
 * of the current itinerary and the directory item with its children, and the loaded item then
 * feeds the buttons, background image and video lookups. Each load runs on the IO scheduler,
 * delivers on the main scheduler and replaces its own Disposable, so a repeated call cancels the
 * earlier call of the same kind, and onCleared disposes all four. Results go to private
 * MutableLiveData exposed as read-only LiveData, with one-shot outcomes such as errors, button
 * taps and refresh or download results wrapped in Event. loadButtons needs a loaded directory to
 * do anything, and the current* helpers return defaults until loadItinerary has delivered an item.
 * The trailing block adds fullscreen, orientation and system-bar events and alias names that
 * forward to the methods above.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.content.IntentFilter
import app.itinerary.buttons.ButtonModel
import app.itinerary.buttons.ButtonState
import com.appex.oliverstravels.R
import app.itinerary2.DirectoryItem
import app.documents.DocumentItem
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import app.itinerary4.DirectoryRepository
import app.services.ServiceLauncher
import app.itinerary.ItineraryTaskManager
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.com.galsatia.components.database.dao.FileAssetDao
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.directory.service.DirectoryDownloadService
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.FileAsset

/**
 * The localBroadcastManager is used here only to register and unregister receivers for the
 * ACTION_PROGRESS action.
 */
class DirectoryDetailsViewModel @javax.inject.Inject constructor(
    private val schedulersProvider: SchedulerPair,
    private val directoryRepository: DirectoryRepository,
    private val itineraryHolder: ItineraryHolder,
    private val serviceStarter: ServiceLauncher,
    private val localBroadcastManager: LocalBroadcastManager
) : ViewModel() {

    /**
     * Set only by onItineraryLoaded. Most getters below read it and fall back to defaults while it
     * is null.
     */
    private val directoryData = MutableLiveData<DirectoryItem>()
    private val backgroundImageData = MutableLiveData<String>()
    /**
     * Holds the local video path (an empty string when no asset exists) and whether playback
     * should start automatically.
     */
    private val videoData = MutableLiveData<Pair<String, Boolean>>()
    private val buttonsData = MutableLiveData<List<ButtonModel>>()
    /**
     * Carries the URL to open and the document it came from. It is posted from a button's click
     * lambda.
     */
    private val buttonActionData = MutableLiveData<Event<Pair<String, DocumentItem>>>()
    /**
     * Holds a string resource id and the cause. Itinerary failures post a null cause.
     */
    private val errorData = MutableLiveData<Event<Pair<Int, Throwable?>>>()
    private val refreshedData = MutableLiveData<Event<Boolean>>()
    private val downloadedData = MutableLiveData<Event<Boolean>>()
    private val savedData = MutableLiveData<Event<Boolean>>()

    /**
     * Keeps one handle per kind of load. Each load disposes the previous handle before storing the
     * new one, so only the latest request of that kind can post.
     */
    private var itineraryDisposable: Disposable? = null
    private var childrenDisposable: Disposable? = null
    private var backgroundDisposable: Disposable? = null
    private var videoDisposable: Disposable? = null

    /**
     * The value -1 means no directory is chosen, and loadItinerary returns early for it.
     */
    var directoryId = -1L
    /**
     * Filled from the loaded itinerary and null until then. While it is null,
     * startSingleVideoDownload does nothing.
     */
    var itineraryId: Long? = null

    var isVideoEnabled = false

    val directory: LiveData<DirectoryItem>
        get() = directoryData

    val backgroundImage: LiveData<String>
        get() = backgroundImageData

    val video: LiveData<Pair<String, Boolean>>
        get() = videoData

    val buttons: LiveData<List<ButtonModel>>
        get() = buttonsData

    val buttonAction: LiveData<Event<Pair<String, DocumentItem>>>
        get() = buttonActionData

    val errors: LiveData<Event<Pair<Int, Throwable?>>>
        get() = errorData

    val refreshed: LiveData<Event<Boolean>>
        get() = refreshedData

    val downloaded: LiveData<Event<Boolean>>
        get() = downloadedData

    val saved: LiveData<Event<Boolean>>
        get() = savedData

    /**
     * Maps each document to an attachment button that is always in the Completed state. Tapping
     * opens nothing here; the click lambda hands the URL to observers of buttonAction.
     */
    private fun buildButtons(items: List<DocumentItem>): List<ButtonModel.Attachment> {
        val result = items.map { buttonItem ->
            ButtonModel.Attachment(
                type = ButtonType.DIRECTORY_ATTACHMENT,
                title = buttonItem.title,
                subtitle = buttonItem.subtitle,
                state = ButtonState.Completed
            ) {
                // Without a URL the item falls back to its secondary URL, or to an empty one
                buttonItem.url?.also {
                    postButtonAction(it, buttonItem)
                } ?: postButtonAction(buttonItem.fallbackUrl ?: "", buttonItem)
            }
        }
        return result
    }

    /**
     * Goes up one level. When the loaded item has a parent, its parentId becomes the directory and
     * a reload starts, and the method returns true. It returns false when nothing is loaded or the
     * item has no parent.
     */
    fun openParentIfAvailable(): Boolean {
        val item = directory.value
        if (item != null && item.hasParent) {
            setDirectoryIdAndLoad(item.parentId)
            return true
        }
        return false
    }

    fun hasBackgroundImage(): Boolean {
        return directory.value?.hasImage ?: false
    }

    /**
     * Returns the stored path only when the loaded directory reports an image. backgroundImageData
     * is not cleared when the directory changes, so this hides a path left over from an earlier
     * directory.
     */
    fun currentBackgroundImage(): String? {
        return if (hasBackgroundImage()) backgroundImage.value else null
    }

    /**
     * Returns -1 while nothing is loaded, which matches the unset value of directoryId.
     */
    fun currentDirectoryId(): Long {
        return directory.value?.id ?: -1
    }

    fun currentTitle(): String {
        return directory.value?.title ?: ""
    }

    fun isDetailDirectory(): Boolean {
        return directoryData.value?.isDetail ?: false
    }

    /**
     * Starts the download service for the current itinerary and passes directoryId as a string
     * extra. Without an itinerary id the call is skipped silently.
     */
    fun startSingleVideoDownload() {
        itineraryId?.let {
            serviceStarter.startItineraryService(
                DirectoryDownloadService::class.java,
                it,
                "DOWNLOADD_SINGLE_VIDEO" to directoryId.toString(),
                true
            )
        }
    }

    /**
     * Fetches the loaded item's child documents with the "directory" kind and converts them to
     * buttons off the main thread. The inner `it` in map is the fetched list, not the directory.
     */
    fun loadButtons() {
        directory.value?.let {
            childrenDisposable?.dispose()
            childrenDisposable = directoryRepository.fetchButtonModelsSingle(it.id, "directory")
                .map {
                    buildButtons(it)
                }.subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                    { onButtonsLoaded(it) },
                    { onChildrenError(it) }
                )
        }
    }

    /**
     * Zips the current itinerary with the directory item and its children so both arrive together.
     * If either Single fails, the zip fails and only the error event is posted.
     */
    fun loadItinerary() {
        if (directoryId == -1L) {
            return
        }
        itineraryDisposable?.dispose()
        itineraryDisposable = Singles.zip(
            itineraryHolder.currentItinerary,
            directoryRepository.getItemWithChildren(directoryId)
        ).subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { onItineraryLoaded(it) },
                { onItineraryError(it) }
            )
    }

    /**
     * Looks up the asset by directoryId, not by the loaded item, so this can run before
     * loadItinerary completes.
     */
    fun loadBackgroundImage() {
        backgroundDisposable?.dispose()
        backgroundDisposable = directoryRepository.fetchAssetSingle(
            directoryId,
            FileAssetDao.FileAssetType.DIRECTORY,
            "BACKGROUND_IMAGE"
        ).subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { onBackgroundImageLoaded(it) },
                { onBackgroundImageError(it) }
            )
    }

    /**
     * Passes autoplay through unchanged to the posted pair. updateDownloadState calls this with
     * true once a download succeeds.
     */
    fun loadVideo(autoplay: Boolean = false) {
        videoDisposable?.dispose()
        videoDisposable = directoryRepository.fetchAssetSingle(
            directoryId,
            FileAssetDao.FileAssetType.DIRECTORY,
            "VIDEO"
        ).subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { onVideoLoaded(autoplay, it) },
                { onVideoError(it) }
            )
    }

    fun postRefreshed(success: Boolean) {
        refreshedData.value = Event(success)
    }

    fun postDownloaded(success: Boolean) {
        downloadedData.value = Event(success)
    }

    fun postSaved(success: Boolean) {
        savedData.value = Event(success)
    }

    /**
     * Changing the id triggers only the itinerary and directory load. The caller must request
     * buttons, background and video again.
     */
    fun setDirectoryIdAndLoad(id: Long) {
        directoryId = id
        loadItinerary()
    }

    fun postButtonAction(url: String, buttonItem: DocumentItem) {
        buttonActionData.value = Event(url to buttonItem)
    }

    /**
     * Each registration must be paired with unregisterProgressReceiver using the same receiver
     * instance.
     */
    fun registerProgressReceiver(progressChangeReceiver: ItineraryTaskManager.ItineraryProgressReceiver) {
        localBroadcastManager.registerReceiver(progressChangeReceiver, IntentFilter("ACTION_PROGRESS"))
    }

    fun unregisterProgressReceiver(progressChangeReceiver: ItineraryTaskManager.ItineraryProgressReceiver) {
        localBroadcastManager.unregisterReceiver(progressChangeReceiver)
    }

    /**
     * The label function receives the itinerary and may return null. The defaults send no label
     * and no value.
     */
    fun sendAnalyticsEvent(
        sectionId: Int,
        eventId: Int,
        label: (Itinerary) -> String? = { null },
        value: Long? = null
    ) {
        directoryRepository.sendAnalyticsEvent(sectionId, eventId, label, value)
    }

    /**
     * A missing asset posts null, which clears the previous path.
     */
    private fun onBackgroundImageLoaded(image: FileAsset?) {
        backgroundImageData.value = image?.localPath
    }

    private fun onBackgroundImageError(throwable: Throwable) {
        errorData.value = Event(R.string.error_general_loading to throwable)
    }

    private fun onButtonsLoaded(items: List<ButtonModel>) {
        buttonsData.value = items
    }

    private fun onChildrenError(throwable: Throwable) {
        errorData.value = Event(R.string.error_general_loading to throwable)
    }

    /**
     * Stores the itinerary and its id before publishing the directory, so observers of directory
     * already see itineraryId set.
     */
    private fun onItineraryLoaded(itinerary: Pair<Itinerary?, DirectoryItem>) {
        currentItinerary = itinerary.first
        itineraryId = itinerary.first?.id
        directoryData.value = itinerary.second
    }

    private fun onItineraryError(throwable: Throwable) {
        errorData.value = Event(R.string.error_general_loading to null)
    }

    /**
     * A missing video becomes an empty path, so observers must treat "" as having no video.
     */
    private fun onVideoLoaded(autoplay: Boolean, image: FileAsset?) {
        videoData.value = (image?.localPath ?: "") to autoplay
    }

    private fun onVideoError(throwable: Throwable) {
        errorData.value = Event(R.string.error_general_loading to throwable)
    }

    /**
     * Disposes every in-flight load so that no callback writes LiveData after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        itineraryDisposable?.dispose()
        childrenDisposable?.dispose()
        backgroundDisposable?.dispose()
        videoDisposable?.dispose()
        super.onCleared()
    }

    // --- State and names the details activity and its fragments use ---
    private val fullscreenData = MutableLiveData<Event<Boolean>>()
    private val orientationData = MutableLiveData<Event<Boolean>>()
    private val hideSystemUiData = MutableLiveData<Event<Boolean>>()
    private var fromSearch = false
    var currentItinerary: Itinerary? = null
    /**
     * Mirrors the last value passed to setLandscape.
     */
    private var fullscreen = false
    val isFullscreen get() = fullscreen

    val errorEvent get() = errors
    val fullscreenEvent: LiveData<Event<Boolean>> get() = fullscreenData
    val orientationEvent: LiveData<Event<Boolean>> get() = orientationData
    val hideSystemUiEvent: LiveData<Event<Boolean>> get() = hideSystemUiData
    val isFromSearch get() = fromSearch
    val isBackgroundLoaded get() = hasBackgroundImage()
    val isShareVisible get() = isDetailDirectory()
    val searchQuery get() = currentBackgroundImage()

    fun setFromSearch(value: Boolean) { fromSearch = value }
    /**
     * Only stores the id. Unlike setDirectoryIdAndLoad it starts no load, so fetch must follow.
     */
    fun loadDirectory(id: Long) { directoryId = id }
    fun fetch() = loadItinerary()
    /**
     * Depends on earlier state: loadButtons needs a loaded directory, and loadBackgroundImage
     * needs directoryId.
     */
    fun refresh() { loadButtons(); loadBackgroundImage() }
    fun reload() = loadVideo()
    fun loadBackground() = loadBackgroundImage()
    fun startDownload() = startSingleVideoDownload()
    fun currentItineraryId() = itineraryId
    fun getShareUrl() = currentTitle()
    /**
     * Posts the download result and, on success, reloads the video with autoplay on.
     */
    fun updateDownloadState(downloaded: Boolean) { postDownloaded(downloaded); if (downloaded) loadVideo(true) }
    fun addPlaybackCallback(callback: ItineraryTaskManager.ItineraryProgressReceiver) = registerProgressReceiver(callback)
    fun removePlaybackCallback(callback: ItineraryTaskManager.ItineraryProgressReceiver) = unregisterProgressReceiver(callback)
    /**
     * Sends no label and no value.
     */
    fun trackScreen(categoryId: Int, nameId: Int) = sendAnalyticsEvent(categoryId, nameId)
    /**
     * Wraps the no-argument label in the (Itinerary) -> String? form that the repository expects.
     */
    fun trackEvent(categoryId: Int, actionId: Int, label: () -> String?, itinerary: Itinerary?) =
        sendAnalyticsEvent(categoryId, actionId, { label() })

    /** The fullscreen button asks for landscape (enter) or portrait (leave). */
    fun setFullscreen(enter: Boolean) { orientationData.value = Event(enter) }
    /** Landscape is the fullscreen video mode. */
    fun setLandscape(landscape: Boolean) { fullscreen = landscape; fullscreenData.value = Event(landscape) }
    /** Controls shown in landscape bring the system bars back, so they are hidden again. */
    fun setControlsVisible(landscape: Boolean) { hideSystemUiData.value = Event(landscape) }
}
