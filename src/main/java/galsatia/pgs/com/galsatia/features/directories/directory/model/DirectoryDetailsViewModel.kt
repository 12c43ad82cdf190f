package galsatia.pgs.com.galsatia.features.directories.directory.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import buttons.ButtonModel
import app.itinerary.buttons.ButtonState
import com.appex.oliverstravels.R
import app.itinerary2.DirectoryItem
import documents.DocumentItem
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
 * Holds the state of one directory screen. Each load method disposes its previous subscription of
 * the same kind, so a slower earlier request can never overwrite a newer result.
 */
class DirectoryDetailsViewModel(
    private val schedulersProvider: SchedulerPair,
    private val directoryRepository: DirectoryRepository,
    private val itineraryHolder: ItineraryHolder,
    private val serviceStarter: ServiceLauncher,
    private val localBroadcastManager: LocalBroadcastManager
) : ViewModel() {

    private val directoryData = MutableLiveData<DirectoryItem>()
    private val backgroundImageData = MutableLiveData<String>()
    private val videoData = MutableLiveData<Pair<String, Boolean>>()
    private val buttonsData = MutableLiveData<List<ButtonModel>>()
    private val buttonActionData = MutableLiveData<Event<Pair<String, DocumentItem>>>()
    private val errorData = MutableLiveData<Event<Pair<Int, Throwable?>>>()
    private val refreshedData = MutableLiveData<Event<Boolean>>()
    private val downloadedData = MutableLiveData<Event<Boolean>>()
    private val savedData = MutableLiveData<Event<Boolean>>()

    private var itineraryDisposable: Disposable? = null
    private var childrenDisposable: Disposable? = null
    private var backgroundDisposable: Disposable? = null
    private var videoDisposable: Disposable? = null

    /**
     * -1 means no directory has been chosen yet. loadItinerary returns without loading while it is
     * -1.
     */
    var directoryId = -1L
    /**
     * Null until the first successful loadItinerary, so startSingleVideoDownload does nothing
     * before then.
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
     * Returns true when back navigation was handled by loading the parent. The directory value
     * stays on the child until that load finishes.
     */
    fun openParentIfAvailable(): Boolean {
        val item = directory.value
        if (item != null && item.hasParent()) {
            setDirectoryIdAndLoad(item.parentId)
            return true
        }
        return false
    }

    fun hasBackgroundImage(): Boolean {
        return directory.value?.hasImage() ?: false
    }

    fun currentBackgroundImage(): String? {
        // backgroundImage can still hold a path from a previously shown directory, so it is
        // returned only when the current directory has an image.
        return if (hasBackgroundImage()) backgroundImage.value else null
    }

    fun currentDirectoryId(): Long {
        // Uses the same -1 "none" value as directoryId while nothing is loaded.
        return directory.value?.id ?: -1
    }

    fun currentTitle(): String {
        return directory.value?.title ?: ""
    }

    fun isDetailDirectory(): Boolean {
        return directoryData.value?.isDetail ?: false
    }

    fun startSingleVideoDownload() {
        itineraryId?.let {
            // The directory id is passed as a string extra under this key. The running itinerary
            // id picks the target itinerary.
            serviceStarter.startItineraryService(
                DirectoryDownloadService::class.java,
                it,
                "DOWNLOADD_SINGLE_VIDEO" to directoryId.toString(),
                true
            )
        }
    }

    fun loadButtons() {
        // Works from the loaded directory, not directoryId. The two differ between
        // setDirectoryIdAndLoad and the end of that load.
        directory.value?.let {
            childrenDisposable?.dispose()
            childrenDisposable = directoryRepository.getChildDirectories(it.id, "directory")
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

    fun loadItinerary() {
        if (directoryId == -1L) {
            return
        }
        itineraryDisposable?.dispose()
        // zip emits only when both sources succeed. If either fails, both results are dropped and
        // a single error is posted.
        itineraryDisposable = Singles.zip(
            itineraryHolder.loadCurrentItinerary(),
            directoryRepository.getItemWithChildren(directoryId)
        ).subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { onItineraryLoaded(it) },
                { onItineraryError(it) }
            )
    }

    fun loadBackgroundImage() {
        backgroundDisposable?.dispose()
        // Queries by directoryId as currently set, so it can run before the matching directory has
        // loaded.
        backgroundDisposable = directoryRepository.getAssetSingle(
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
     * autoplay is carried through with the local path so observers know whether to start playback.
     */
    fun loadVideo(autoplay: Boolean = false) {
        videoDisposable?.dispose()
        videoDisposable = directoryRepository.getAssetSingle(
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

    fun setDirectoryIdAndLoad(id: Long) {
        // Only the id changes here. directory keeps its old value until the load completes.
        directoryId = id
        loadItinerary()
    }

    fun postButtonAction(url: String, buttonItem: DocumentItem) {
        buttonActionData.value = Event(url to buttonItem)
    }

    fun registerProgressReceiver(progressChangeReceiver: ItineraryTaskManager.ItineraryProgressReceiver) {
        localBroadcastManager.registerReceiver(progressChangeReceiver, ItineraryTaskManager.getItineraryTasks())
    }

    fun unregisterProgressReceiver(progressChangeReceiver: ItineraryTaskManager.ItineraryProgressReceiver) {
        localBroadcastManager.unregisterReceiver(progressChangeReceiver)
    }

    fun sendAnalyticsEvent(
        sectionId: Int,
        eventId: Int,
        label: (Itinerary) -> String? = { null },
        value: Long? = null
    ) {
        directoryRepository.sendAnalytics(sectionId, eventId, label, value)
    }

    private fun onBackgroundImageLoaded(image: FileAsset) {
        backgroundImageData.value = image.localPath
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

    private fun onItineraryLoaded(itinerary: Pair<Itinerary, DirectoryItem>) {
        // itineraryId and the directory are set from the same zipped result, so both become
        // available together.
        itineraryId = itinerary.first.id
        directoryData.value = itinerary.second
    }

    private fun onItineraryError(throwable: Throwable) {
        errorData.value = Event(R.string.error_general_loading to null)
    }

    private fun onVideoLoaded(autoplay: Boolean, image: FileAsset) {
        videoData.value = image.localPath to autoplay
    }

    private fun onVideoError(throwable: Throwable) {
        errorData.value = Event(R.string.error_general_loading to throwable)
    }

    /**
     * Disposes every pending load so no callback writes to LiveData after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        itineraryDisposable?.dispose()
        childrenDisposable?.dispose()
        backgroundDisposable?.dispose()
        videoDisposable?.dispose()
        super.onCleared()
    }
}
