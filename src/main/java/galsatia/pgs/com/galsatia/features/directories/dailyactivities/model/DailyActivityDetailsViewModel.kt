/*
 * Loads one daily activity chosen by id and exposes its details, background image path, video
 * path, attachment buttons and download state to the view as LiveData. setActivityId must come
 * first: loadDetails returns early while the id is -1, and the image and video loads query with
 * whatever id is currently set. loadDetails stores the itinerary id and posts the activity.
 * loadButtons reads that posted activity, so it does nothing until the details have arrived, and
 * downloadVideo does nothing until the itinerary id is known. The download active, done and failed
 * events are written only through the public post and set methods, never by this class's own
 * loads.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.model

import app.itinerary2.DailyActivityItem
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.reactivex.rxkotlin.Singles
import app.documents.DocumentItem
import app.itinerary.buttons.ButtonModel
import app.itinerary.buttons.ButtonState
import app.itinerary4.DailyActivitiesRepository
import app.services.ServiceLauncher
import app.itinerary.ItineraryTaskManager
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.com.galsatia.components.database.dao.FileAssetDao
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.service.DailyActivitiesDownloadService
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import com.appex.oliverstravels.R

class DailyActivityDetailsViewModel @javax.inject.Inject constructor(private val schedulersProvider: SchedulerPair,
                                    private val dailyActivitiesRepository: DailyActivitiesRepository,
                                    private val itineraryHolder: ItineraryHolder,
                                    private val serviceStarter: ServiceLauncher,
                                    private val localBroadcastManager: LocalBroadcastManager) : ViewModel() {

    /**
     * Set from the loaded itinerary; it stays null until details load, or when the itinerary
     * itself was null.
     */
    private var itineraryId : Long? = null
    private var detailsDisposable : Disposable? = null
    private var buttonsDisposable : Disposable? = null
    private var backgroundImageDisposable : Disposable? = null
    private var videoDisposable : Disposable? = null

    /**
     * -1 marks that no activity has been chosen yet; only loadDetails checks for it.
     */
    private var activityId = -1L
    private val activity = MutableLiveData<DailyActivityItem>()
    private val backgroundImageUrl = MutableLiveData<String>()
    /**
     * Pairs the local video path with the temporary flag that was given to loadVideo.
     */
    private val videoState = MutableLiveData<Pair<String, Boolean>>()
    private val buttons = MutableLiveData<List<ButtonModel>>()
    /**
     * Holds the chosen attachment's path or URL together with its document, for the view to open.
     */
    private val attachmentSelection = MutableLiveData<Event<Pair<String, DocumentItem>>>()
    private val errors = MutableLiveData<Event<Pair<Int, Throwable>>>()
    private val downloadActive = MutableLiveData<Event<Boolean>>()
    private val downloadDone = MutableLiveData<Event<Boolean>>()
    private val downloadFailed = MutableLiveData<Event<Boolean>>()

    fun loadButtons() {
        // activity.value is set only after the postValue in onDetailsLoaded has run on the main
        // thread, so calling this earlier does nothing.
        activity.value?.apply {
            buttonsDisposable?.dispose()
            buttonsDisposable = dailyActivitiesRepository.getAttachments(id, "activity")
                .map {
                    buildButtons(it)
                }
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe( {
                    onButtonsLoaded(it)
                }, {
                    onButtonsError(it)
                })
        }
    }

    private fun buildButtons(items : List<DocumentItem>) : List<ButtonModel> {
        // Each attachment becomes a button in the Completed state whose click posts that
        // document's selection; when both path and url are null, an empty string is posted with
        // the document.
        return items.map { item ->
            ButtonModel.Attachment(ButtonType.DIRECTORY_ATTACHMENT, item.title, item.subtitle, ButtonState.Completed) {
                // Prefer the downloaded file, otherwise fall back to the remote URL
                item.path?.let {
                    postAttachment(it, item)
                } ?: postAttachment(item.url ?: "", item)
            }
        }
    }

    private fun onButtonsLoaded(data : List<ButtonModel>) {
        buttons.postValue(data)
    }

    private fun onButtonsError(error : Throwable) {
        errors.postValue(Event(R.string.error_general_loading to error))
    }

    fun setActivityId(id : Long) {
        this.activityId = id
    }

    fun loadDetails() {
        if(activityId == -1L) {
            return
        }

        detailsDisposable?.dispose()
        // zip needs both the itinerary and the activity, so if either fails nothing is posted and
        // the shared error fires instead.
        detailsDisposable = Singles.zip(itineraryHolder.currentItinerary, dailyActivitiesRepository.getActivityWithItinerary(getActivityId()))
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe( {
                onDetailsLoaded(it)
            }, {
                onDetailsError(it)
            })
    }

    private fun onDetailsLoaded(data : Pair<Itinerary?, DailyActivityItem>) {
        // The itinerary id is kept for downloadVideo, which starts the service only when this id
        // is not null.
        this.setItineraryId(data.first?.id)
        activity.postValue(data.second)
    }

    private fun onDetailsError(error : Throwable) {
        errors.postValue(Event(R.string.error_general_loading to error))
    }

    fun loadBackgroundImage() {
        backgroundImageDisposable?.dispose()
        // No -1 check is made here, so the lookup runs with the current activityId whatever it is.
        backgroundImageDisposable = dailyActivitiesRepository.loadLinkedAsset(activityId, FileAssetDao.FileAssetType.ACTIVITY, "BACKGROUND_IMAGE")
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                onBackgroundImageLoaded(it)
            }, {
                onBackgroundImageError(it)
            })
    }

    private fun onBackgroundImageLoaded(data : FileAsset) {
        backgroundImageUrl.postValue(data.localPath)
    }

    private fun onBackgroundImageError(error : Throwable) {
        errors.postValue(Event(R.string.error_general_loading to error))
    }

    /**
     * temporary plays no part in the lookup; it is only passed through to videoState, so the
     * observer can tell the two cases apart.
     */
    fun loadVideo(temporary : Boolean = false) {
        videoDisposable?.dispose()
        videoDisposable = dailyActivitiesRepository.loadLinkedAsset(activityId, FileAssetDao.FileAssetType.ACTIVITY, "VIDEO")
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({
                    onVideoLoaded(temporary, it)
                }, {
                    onVideoError(it)
                })
    }

    private fun onVideoLoaded(temporary: Boolean, data: FileAsset) {
        videoState.postValue(data.localPath to temporary)
    }

    private fun onVideoError(error : Throwable) {
        errors.postValue(Event(R.string.error_general_loading to error))
    }

    fun getButtons() : LiveData<List<ButtonModel>> {
        return buttons
    }

    fun getAttachmentSelection() : LiveData<Event<Pair<String, DocumentItem>>> {
        return attachmentSelection
    }

    fun getActivity() : LiveData<DailyActivityItem> {
        return activity
    }

    fun getDescription() : String {
        // Returns the title, or an empty string while the activity has not loaded.
        return getActivity().value?.title ?: ""
    }

    fun getCurrentActivityId() : Long {
        // Reads the loaded activity rather than activityId, so it stays -1 until details arrive,
        // even after setActivityId.
        return getActivity().value?.id ?: -1L
    }

    fun getBackgroundImageUrl() : LiveData<String> {
        return backgroundImageUrl
    }

    fun getVideoState() : LiveData<Pair<String, Boolean>> {
        return videoState
    }

    fun getErrors() : LiveData<Event<Pair<Int, Throwable>>> {
        return errors
    }

    private fun postAttachment(localPath: String, document: DocumentItem) {
        attachmentSelection.postValue(Event(localPath to document))
    }

    fun setItineraryId(id : Long?) {
        this.itineraryId = id
    }

    fun getItineraryId() : Long? {
        return itineraryId
    }

    fun getActivityId() : Long {
        return activityId
    }

    fun hasVideo() : Boolean {
        // Comparing with true treats a missing activity as having no video.
        return getActivity().value?.hasVideo == true
    }

    fun downloadVideo() {
        itineraryId?.let {
            // Starts the download service for the known itinerary, passing the activity id as a
            // string under the given key.
            serviceStarter.startItineraryService(DailyActivitiesDownloadService::class.java, it, "DOWNLOADD_SINGLE_VIDEO" to getActivityId().toString(), true)
        }
    }


    fun getDownloadActive() : LiveData<Event<Boolean>> {
        return downloadActive
    }


    fun getDownloadDone() : LiveData<Event<Boolean>> {
        return downloadDone
    }
    fun postDownloadDone(isDone : Boolean) {
        downloadDone.postValue(Event(isDone))
    }

    fun getDownloadFailed() : LiveData<Event<Boolean>> {
        return downloadFailed
    }

    fun setDownloadFailed(isFailed : Boolean) {
        downloadFailed.postValue(Event(isFailed))
    }

    fun postDownloadActive(isActive : Boolean) {
        downloadActive.postValue(Event(isActive))
    }

    fun registerProgressReceiver(progressChangeReceiver: ItineraryTaskManager.ItineraryProgressReceiver) {
        // Only broadcasts with the ACTION_PROGRESS action reach the receiver, and unregistering
        // needs the same instance that was registered.
        localBroadcastManager.registerReceiver(progressChangeReceiver, IntentFilter("ACTION_PROGRESS"))
    }

    fun unregisterProgressReceiver(progressChangeReceiver: ItineraryTaskManager.ItineraryProgressReceiver) {
        localBroadcastManager.unregisterReceiver(progressChangeReceiver)
    }

    fun sendAnalyticsEvent(action: Int, category: Int, label: (Itinerary) -> String? = { null }, value : Long? = null) {
        dailyActivitiesRepository.trackEvent(action, category, label, value)
    }

    override fun onCleared() {
        // Disposing all four subscriptions stops late results from posting after the ViewModel is
        // cleared; the progress receiver is not unregistered here.
        detailsDisposable?.dispose()
        buttonsDisposable?.dispose()
        backgroundImageDisposable?.dispose()
        videoDisposable?.dispose()
        super.onCleared()
    }
}
