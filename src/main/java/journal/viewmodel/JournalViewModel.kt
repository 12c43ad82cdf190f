/*
 * Drives the journal screens. It loads the current itinerary and its day models, fills one
 * LiveData list of journal items per day, adds, edits and deletes journal entries, and handles
 * picked photos and copies to the gallery. loadItinerary has to finish first, because it sets
 * itineraryId and creates the dailyModels and indicatorMap entries. onDailyItemsLoaded only writes
 * into indicator entries that already exist, so if loadDailyItems runs first its items are
 * dropped. Repository calls run on an io scheduler and report back on the main thread, where the
 * Event-wrapped LiveData fields receive the results.
 */
package journal.viewmodel

import javax.inject.Inject
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import android.widget.ImageView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.appex.oliverstravels.R
import com.bumptech.glide.Glide

import app.itinerary3.Event
import app.itinerary3.SchedulerPair

import com.bumptech.glide.request.RequestOptions

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.HashMap

import kotlin.Pair
import kotlin.Triple

import com.bumptech.glide.load.engine.DiskCacheStrategy

import org.joda.time.DateTime

import io.reactivex.Single

import app.sync.DailyRepository
import app.sync.JournalRepository

import app.storage.saveBitmapToFile

import app.image.BrightnessTransformation
import app.image.BlurTransformation

import io.reactivex.disposables.Disposable

import app.chat.validation.MessageValidator

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView
import galsatia.pgs.com.galsatia.features.journals.view.custom.DayIndicatorView
import galsatia.pgs.com.galsatia.features.journals.view.model.JournalItem
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.journal.Journal
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Completable

/**
 * ViewModel for the journal feature: daily journal entries, notes and photos.
 */
class JournalViewModel @Inject constructor(
    private val schedulersProvider: SchedulerPair,
    private val journalObservables: JournalRepository,
    private val itineraryHolder: ItineraryHolder,
    private val dailyObservables: DailyRepository,
) : ViewModel() {

    /**
     * There is one disposable per kind of request. Each starting method disposes its own before
     * reassigning it, so a repeated call cancels the one still in flight, and onCleared disposes
     * them all.
     */
    private var uploadSubscription: Disposable? = null
    private var dailySubscription: Disposable? = null
    private var indicatorSubscription: Disposable? = null
    private var entriesSubscription: Disposable? = null
    private var itinerarySubscription: Disposable? = null
    private var pendingSubscription: Disposable? = null
    private var journalSubscription: Disposable? = null
    private var journalLookupSubscription: Disposable? = null
    private var imageSubscription: Disposable? = null

    private val pathData = MutableLiveData<Event<String>>()
    private val loadingData = MutableLiveData<Event<Boolean>>()
    private val photoBtnModeData = MutableLiveData<Event<AddNoteView.PhotoBtnMode>>()
    private val stringPairData = MutableLiveData<Event<Pair<String?, String?>>>()
    private val positionData = MutableLiveData<Event<Int>>()
    private val journalItemData = MutableLiveData<Event<JournalItem>>()
    private val journalData = MutableLiveData<Event<Journal>>()
    private val journalItemPairData = MutableLiveData<Event<Pair<Int, JournalItem>>>()
    /**
     * The first value is a string resource id or null, and the second is a throwable or null. For
     * example, a validation failure posts (errorId, null), a failed send posts
     * (R.string.error_journal_send, null), and most other failures post (null, null).
     */
    private val errorData = MutableLiveData<Event<Pair<Int?, Throwable?>>>()
    private val itineraryBundleData = MutableLiveData<Event<Pair<Itinerary, Bundle?>>>()
    private val tripData = MutableLiveData<Event<Triple<List<DailyViewModel>, Itinerary, Bundle?>>>()
    /**
     * Unlike the other fields, this one holds the Journal directly rather than in an Event; it is
     * filled by loadJournalByUuid.
     */
    private val journalLiveData = MutableLiveData<Journal>()
    private val imagePathData = MutableLiveData<Event<String>>()
    private val refreshEvent = MutableLiveData<Event<Unit>>()

    /**
     * The key is the day's position in the list that loadItinerary received, starting at 0, not
     * the day number. Entries are written on each successful load and are never removed here.
     */
    private val dailyModels = HashMap<Int, DailyViewModel>()
    /**
     * Uses the same position keys as dailyModels. When the itinerary has no days or its daily
     * journal is disabled, only key 0 is created and it holds every item.
     */
    private val indicatorMap = HashMap<Int, MutableLiveData<List<JournalItem>>>()

    /**
     * Set as a side effect of loading the itinerary, then passed to getJournalItems and
     * addJournal. Until then it is 0.
     */
    private var itineraryId: Long = 0
    private var photoUrl: String? = null
    /**
     * Passed to getJournalItems and to toJournalItem when converting a newly added journal.
     */
    private var trackingEnabled = true
    /**
     * Copied into every JournalItem this class builds.
     */
    private var offlineMode = false
    /**
     * When this is non-null, loadJournal edits the journal with this uuid instead of adding a new
     * one.
     */
    private var cachedJournalUuid: String? = null
    private var journalTitle: String? = null
    private var pickedImagePath: String? = null
    private var noteDraft: String? = null
    /**
     * Both flags are only recorded by loadDailyItems and read back through the getters below.
     */
    private var showHeader = false
    private var showFooter = false

    fun getDailyModels(): HashMap<Int, DailyViewModel> = dailyModels

    fun getIndicatorMap(): HashMap<Int, MutableLiveData<List<JournalItem>>> = indicatorMap

    fun getTripData(): LiveData<Event<Triple<List<DailyViewModel>, Itinerary, Bundle?>>> = tripData

    fun getItineraryBundleData(): LiveData<Event<Pair<Itinerary, Bundle?>>> = itineraryBundleData

    fun getItineraryId(): Long = itineraryId

    fun setItineraryId(id: Long) {
        itineraryId = id
    }

    fun isTrackingEnabled(): Boolean = trackingEnabled

    fun setTrackingEnabled(enabled: Boolean) {
        trackingEnabled = enabled
    }

    fun isOfflineMode(): Boolean = offlineMode

    fun setOfflineMode(enabled: Boolean) {
        offlineMode = enabled
    }

    fun shouldShowHeader(): Boolean = showHeader

    fun shouldShowFooter(): Boolean = showFooter
    /**
     * These are aliases: shouldForceSync is true exactly when the last loadDailyItems call passed
     * showFooter as true.
     */
    fun isShowHeader(): Boolean = shouldShowHeader()
    fun shouldForceSync(): Boolean = shouldShowFooter()

    fun getNoteDraft(): String? = noteDraft

    fun setNoteDraft(draft: String?) {
        noteDraft = draft
    }

    fun getPickedImagePath(): String? = pickedImagePath

    fun getJournalTitle(): String? = journalTitle

    fun setJournalTitle(title: String?) {
        journalTitle = title
    }

    fun getCachedJournalUuid(): String? = cachedJournalUuid

    fun setCachedJournalUuid(uuid: String?) {
        cachedJournalUuid = uuid
    }

    fun getPhotoUrl(): String? = photoUrl

    fun getPathData(): LiveData<Event<String>> = pathData

    fun getLoadingData(): LiveData<Event<Boolean>> = loadingData

    fun getPhotoBtnModeData(): LiveData<Event<AddNoteView.PhotoBtnMode>> = photoBtnModeData

    fun getStringPairData(): LiveData<Event<Pair<String?, String?>>> = stringPairData

    fun getJournalItemPairData(): LiveData<Event<Pair<Int, JournalItem>>> = journalItemPairData

    fun getErrorData(): LiveData<Event<Pair<Int?, Throwable?>>> = errorData

    fun getPositionData(): LiveData<Event<Int>> = positionData

    fun getJournalData(): LiveData<Event<Journal>> = journalData

    fun getJournalItemData(): LiveData<Event<JournalItem>> = journalItemData

    fun getJournalLiveData(): LiveData<Journal> = journalLiveData

    fun getImagePathData(): LiveData<Event<String>> = imagePathData

    fun getRefreshEvent(): LiveData<Event<Unit>> = refreshEvent

    /**
     * Returns 0 when no model exists at that position or its dayNumber is null. For example, if
     * position 2 holds a model with dayNumber 3, the result is 3, and an unknown position gives 0.
     */
    fun getDayId(dayPosition: Int): Int {
        val model = dailyModels[dayPosition]
        return model?.dayNumber ?: 0
    }

    fun setPhotoBtnMode(mode: AddNoteView.PhotoBtnMode) {
        photoBtnModeData.value = Event(mode)
    }

    /**
     * Uses postValue instead of setValue, so it can be called from a background thread.
     */
    fun postRefreshEvent() {
        refreshEvent.postValue(Event(Unit))
    }

    fun showLoading() {
        loadingData.value = Event(false)
    }

    fun hideLoading() {
        loadingData.value = Event(true)
    }

    /**
     * Runs inside flatMap on the io thread and stores the itinerary id before the days load. The
     * non-null assertion on startDate turns a missing start date into a stream error, which
     * loadItinerary's error handler drops.
     */
    private fun loadItineraryDetails(itinerary: Itinerary): Single<Pair<Itinerary, List<DailyViewModel>>> {
        itineraryId = itinerary.id
        return dailyObservables
            .loadDailyViewModels(itinerary, itinerary.startDate!!, true, true)
            .map { pairItineraryWithList(itinerary, it) }
    }

    /**
     * The Bundle is passed through untouched into whichever LiveData event onItineraryLoaded
     * posts. Errors are swallowed, so a failed load posts nothing.
     */
    fun loadItinerary(b: Bundle?) {
        itinerarySubscription?.dispose()
        itinerarySubscription = itineraryHolder.loadCurrentItinerary()
            .flatMap { loadItineraryDetails(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onItineraryLoaded(b, it) },
                { ignoreStreamError(it) }
            )
    }

    private fun onItineraryLoaded(b: Bundle?, pair: Pair<Itinerary, List<DailyViewModel>>) {
        val (itinerary, models) = pair
        val listEmpty = models.isEmpty()
        // In this case there are no per-day slots: a single list at key 0 is created, and
        // listeners of itineraryBundleData are notified instead of tripData.
        if (listEmpty || itinerary.isDailyJournalDisabled) {
            indicatorMap[0] = MutableLiveData(ArrayList())
            itineraryBundleData.value = Event(Pair(itinerary, b))
        } else {
            // Arrow modes are assigned in one pass over the full list, because each one depends on
            // both the list size and the index.
            models.forEachIndexed { index, dailyViewModel ->
                dailyViewModel.arrowMode = DayIndicatorView.Companion.arrowModeFor(models.size, index)
            }
            models.forEachIndexed { index, dailyViewModel ->
                dailyModels[index] = dailyViewModel
                indicatorMap[index] = MutableLiveData(ArrayList())
            }
            tripData.value = Event(Triple(models, itinerary, b))
        }
    }

    /**
     * Stores the header and footer flags, then fetches every journal item for the current
     * itinerary. It should be called after loadItinerary has filled indicatorMap.
     */
    fun loadDailyItems(showHeader: Boolean, showFooter: Boolean) {
        this.showHeader = showHeader
        this.showFooter = showFooter
        dailySubscription?.dispose()
        dailySubscription = journalObservables
            .getJournalItems(itineraryId, trackingEnabled)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(this::onDailyItemsLoaded, this::onDailyItemsError)
    }

    private fun onDailyItemsLoaded(list: List<JournalItem>) {
        if (dailyModels.isNotEmpty()) {
            // The n-th day gets the items whose day number matches that day
            for ((index, model) in dailyModels.entries.withIndex()) {
                // The safe call skips positions that have no indicator entry, so their items are
                // dropped.
                indicatorMap[index]?.value = list
                    .filter { it.dayNumber == model.value.dayNumber }
                    .map {
                        JournalItem(
                            it.uuid,
                            model.value.dayNumber ?: 0,
                            null,
                            dateText = it.dateText,
                            noteText = it.noteText,
                            imagePath = it.imagePath,
                            isOwner = it.isOwner,
                            offlineMode = isOfflineMode(),
                            arrowMode = model.value.arrowMode.mode
                        )
                    }
            }
        } else {
            // This branch relies on key 0 created by onItineraryLoaded's no-days path. Every item
            // lands in that one list with day number 0 and no arrow mode.
            indicatorMap[0]?.value = list.map {
                JournalItem(
                    it.uuid,
                    0,
                    null,
                    dateText = it.dateText,
                    noteText = it.noteText,
                    imagePath = it.imagePath,
                    isOwner = it.isOwner,
                    offlineMode = isOfflineMode()
                )
            }
        }
    }

    private fun onDailyItemsError(throwable: Throwable) {
        errorData.value = Event(Pair(null, null))
    }

    /**
     * The day number is used as a dailyModels key, which is a position. The method returns true
     * when the day has no image URL (null or empty) and nothing is loaded. It returns false after
     * recording the URL in photoUrl and starting a Glide load with full disk caching plus blur and
     * brightness transforms.
     */
    fun loadPhotoInto(targetView: ImageView, dayNumber: Int): Boolean {
        val model = dailyModels[dayNumber]
        val imageUrl = model?.dailyImage?.url
        return if (TextUtils.isEmpty(imageUrl)) {
            true
        } else {
            setPhotoUrl(imageUrl)
            val options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .transform(BlurTransformation, BrightnessTransformation)

            Glide.with(targetView)
                .load(getPhotoUrl())
                .apply(options)
                .into(targetView)
            false
        }
    }

    /**
     * Resolves the picked content URI to a file path on the io thread through saveBitmapToFile. On
     * success it stores the path in pickedImagePath and posts it to imagePathData. A failed lookup
     * posts the same "Error getting image" event through either handler.
     */
    fun loadImage(applicationContext: Context, contentUri: Uri, displayMetrics: DisplayMetrics) {
        imageSubscription?.dispose()
        imageSubscription = Single.fromCallable {
            resolveImagePath(applicationContext, contentUri, displayMetrics)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onImagePathResolved(it) },
                { onImagePathError(it) }
            )
    }

    private fun onImagePathResolved(path: String?) {
        if (path == null) {
            errorData.value = Event(Pair(null, Exception("Error getting image")))
        } else {
            setPickedImagePath(path)
            imagePathData.value = Event(path)
        }
    }

    private fun onImagePathError(throwable: Throwable) {
        errorData.value = Event(Pair(null, Exception("Error getting image")))
    }

    /**
     * On API 29 and later, the file is copied into the shared gallery in the background; only
     * errors are reported, and success posts nothing. On older versions the path is just posted to
     * pathData for the caller to handle.
     */
    fun saveImage(path: String, contentResolver: ContentResolver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uploadSubscription?.dispose()
            uploadSubscription = createSaveImageObservable(path, contentResolver)
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler).subscribe({}, { onSaveImageError(it) })
        } else {
            pathData.setValue(Event(path))
        }
    }

    /**
     * Nothing runs until the returned Completable is subscribed to, and the update count returned
     * by saveImageToGallery is discarded.
     */
    fun createSaveImageObservable(
        path: String,
        contentResolver: ContentResolver,
    ): Completable =
        Completable.fromCallable { saveImageToGallery(path, contentResolver) }

    fun postStringPair(path: String?, tag: String?) {
        stringPairData.value = Event(Pair(path, tag))
    }

    /**
     * A null result from checkError lets the save go ahead, and any other value is posted as the
     * error id. With a cached uuid the existing journal is edited. Otherwise a new journal is
     * added for the day number found at dayPosition. The saved Journal is posted to journalData.
     */
    fun loadJournal(dayPosition: Int, noteText: String?, imagePath: String?) {
        var saveJournalEdit: Single<Journal>? = null
        val errorId = MessageValidator.checkError(noteText, imagePath)
        if (errorId == null) {
            val journalUuid = cachedJournalUuid
            if (journalUuid != null) {
                saveJournalEdit = journalObservables.saveJournalEdit(journalUuid, noteText, imagePath)
            }
            // This is only null when no uuid was cached, so the edit and add paths never both run.
            if (saveJournalEdit == null) {
                saveJournalEdit = journalObservables.addJournal(itineraryId, noteText, imagePath, getDayId(dayPosition))
            }
            journalLookupSubscription?.dispose()
            journalLookupSubscription = saveJournalEdit
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onJournalFetched(it) },
                    { onJournalSendError(it) }
                )
        } else {
            errorData.setValue(Event(Pair(errorId, null)))
        }
    }

    private fun onJournalLoaded(journal: Journal) {
        journalLiveData.setValue(journal)
    }

    private fun onJournalLoadError(throwable: Throwable) {
        errorData.setValue(Event(Pair(null, null)))
    }

    private fun onJournalSendError(throwable: Throwable) {
        errorData.setValue(Event(Pair(R.string.error_journal_send, null)))
    }

    /**
     * The dayNumber argument is used as a position key into dailyModels. The new journal is
     * converted to a JournalItem stamped with the current time, then passed to
     * onNewItemAddedToDay, and any failure posts an empty error.
     */
    fun loadDailyJournal(dayNumber: Int, noteText: String?, imagePath: String?) {
        entriesSubscription?.dispose()
        val dayId = getDayId(dayNumber)
        entriesSubscription = journalObservables
            .addJournal(itineraryId, noteText, imagePath, dayId)
            .map(::mapJournalToItem)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onNewItemAddedToDay(dayNumber, it) },
                { onSaveImageError(it) }
            )
    }

    private fun onSaveImageError(throwable: Throwable) {
        errorData.setValue(Event(Pair(null, null)))
    }

    /**
     * Items without a uuid are ignored. Otherwise the journal with that uuid is deleted, and the
     * position is posted to positionData only when the repository reports true. Errors are
     * silently dropped.
     */
    fun subscribeToItemDetails(dayPosition: Int, item: JournalItem) {
        val itemUuid = item.uuid ?: return
        indicatorSubscription?.dispose()
        indicatorSubscription = journalObservables
            .deleteJournalByUuid(itemUuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onDayVisibilityChecked(dayPosition, it) },
                { ignoreError(it) }
            )
    }

    private fun onDayVisibilityChecked(dayPosition: Int, deleted: Boolean) {
        if (deleted) positionData.setValue(Event(dayPosition))
    }

    /**
     * The result goes to journalLiveData as a plain value, so observers keep seeing the latest
     * journal. A failure posts an empty error.
     */
    fun loadJournalByUuid(uuid: String) {
        journalSubscription?.dispose()
        journalSubscription = journalObservables
            .getJournalByUuid(uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onJournalLoaded(it) },
                { onJournalLoadError(it) }
            )
    }

    private fun onJournalFetched(it: Journal) {
        journalData.setValue(Event(it))
    }

    fun postJournalItemPair(position: Int, journalItem: JournalItem) {
        journalItemPairData.setValue(Event(Pair(position, journalItem)))
    }

    fun setPhotoUrl(url: String?) {
        photoUrl = url
    }

    fun setPickedImagePath(path: String?) {
        pickedImagePath = path
    }

    /**
     * Passes the current time and the tracking flag, so the converted item reflects the moment of
     * the save.
     */
    private fun mapJournalToItem(journal: Journal): JournalItem {
        return journalObservables.toJournalItem(journal, DateTime(), isTrackingEnabled())
    }

    /**
     * The repository item is copied, with its day number replaced by that of the model at
     * dayPosition (0 if none) and the current offline flag applied, before it is posted to
     * journalItemData.
     */
    private fun onNewItemAddedToDay(dayPosition: Int, item: JournalItem) {
        val itemId = item.uuid
        val dayModel = dailyModels[dayPosition]
        val dayNumber = dayModel?.dayNumber ?: 0
        val itemToAdd = JournalItem(
            itemId,
            dayNumber,
            null,
            dateText = item.dateText,
            noteText = item.noteText,
            imagePath = item.imagePath,
            isOwner = item.isOwner,
            offlineMode = isOfflineMode()
        )
        journalItemData.setValue(Event(itemToAdd))
    }

    /**
     * pendingSubscription is included too, so every disposable field is released when the view
     * model goes away.
     */
    override fun onCleared() {
        uploadSubscription?.dispose()
        dailySubscription?.dispose()
        indicatorSubscription?.dispose()
        entriesSubscription?.dispose()
        itinerarySubscription?.dispose()
        pendingSubscription?.dispose()
        journalSubscription?.dispose()
        journalLookupSubscription?.dispose()
        imageSubscription?.dispose()
        super.onCleared()
    }

    companion object {
        /**
         * Copies the image at [path] into the DCIM gallery via MediaStore, keeping the entry
         * pending until the bitmap is written. Returns the number of updated rows, or null
         * when no entry could be created.
         */
        @Throws(IOException::class)
        private fun saveImageToGallery(path: String, contentResolver: ContentResolver): Int? {
            val imgFile = File(path)
            val values = ContentValues()
            // These string keys are the MediaStore column names for display name, MIME type,
            // relative path and pending state. The entry is filed under DCIM/travelphotos.
            values.put("_display_name", imgFile.name)
            values.put("mime_type", "image/jpeg")
            values.put("relative_path", "${Environment.DIRECTORY_DCIM}/travelphotos")
            // While pending is 1, other apps do not see the entry, so a half-written image never
            // shows up in the gallery.
            values.put("is_pending", 1)
            val uri = contentResolver.insert(
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                values
            )
            var imageUpdated: Int? = null
            if (uri != null) {
                // The file is decoded and re-encoded as JPEG at quality 100 rather than copied
                // byte for byte.
                val outputStream: OutputStream? = contentResolver.openOutputStream(uri)
                val bitmap = BitmapFactory.decodeFile(path)
                if (outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    outputStream.flush()
                    outputStream.close()
                }
                // The values are cleared so that the update changes only the pending flag. The
                // flag is cleared even when no output stream could be opened.
                values.clear()
                values.put("is_pending", 0)
                imageUpdated = contentResolver.update(uri, values, null, null)
            }
            return imageUpdated
        }

        private fun resolveImagePath(applicationContext: Context, contentUri: Uri, displayMetrics: DisplayMetrics): String? {
            return saveBitmapToFile(applicationContext, contentUri, displayMetrics)
        }

        /**
         * Itinerary load errors end here and produce no UI event.
         */
        private fun ignoreStreamError(throwable: Throwable) {
        }

        private fun pairItineraryWithList(
            itinerary: Itinerary,
            list: List<DailyViewModel>,
        ): Pair<Itinerary, List<DailyViewModel>> = Pair(itinerary, list)

        /**
         * Failed deletions end here, so no position or error event is posted.
         */
        private fun ignoreError(throwable: Throwable) {
        }
    }
}

// Property forms of the getters and setters above, as the journal screens use them (the backing
// fields are private, so these are what callers outside the view model resolve to).
val JournalViewModel.pathData get() = getPathData()
val JournalViewModel.loadingData get() = getLoadingData()
val JournalViewModel.photoBtnModeData get() = getPhotoBtnModeData()
val JournalViewModel.stringPairData get() = getStringPairData()
val JournalViewModel.positionData get() = getPositionData()
val JournalViewModel.journalItemData get() = getJournalItemData()
val JournalViewModel.journalData get() = getJournalData()
val JournalViewModel.journalItemPairData get() = getJournalItemPairData()
val JournalViewModel.errorData get() = getErrorData()
val JournalViewModel.itineraryBundleData get() = getItineraryBundleData()
val JournalViewModel.tripData get() = getTripData()
val JournalViewModel.journalLiveData get() = getJournalLiveData()
val JournalViewModel.imagePathData get() = getImagePathData()
val JournalViewModel.refreshEvent get() = getRefreshEvent()
val JournalViewModel.dailyModels get() = getDailyModels()
val JournalViewModel.indicatorMap get() = getIndicatorMap()
/**
 * Writes go through setItineraryId, and the next itinerary load overwrites the value.
 */
var JournalViewModel.itineraryId
    get() = getItineraryId()
    set(value) = setItineraryId(value)
var JournalViewModel.photoUrl
    get() = getPhotoUrl()
    set(value) = setPhotoUrl(value)
/**
 * Setting this to null makes the next loadJournal add a new journal instead of editing one.
 */
var JournalViewModel.cachedJournalUuid
    get() = getCachedJournalUuid()
    set(value) = setCachedJournalUuid(value)
var JournalViewModel.journalTitle
    get() = getJournalTitle()
    set(value) = setJournalTitle(value)
var JournalViewModel.pickedImagePath
    get() = getPickedImagePath()
    set(value) = setPickedImagePath(value)
var JournalViewModel.noteDraft
    get() = getNoteDraft()
    set(value) = setNoteDraft(value)
