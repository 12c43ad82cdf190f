/*
 * Keeps the app-wide current itinerary: its id, persisted under the itinerary_id preference, and
 * the loaded Itinerary, both cached in one synchronized ItinerarySlot. Callers set an id through
 * setItineraryId, setItinerary or switchItinerary. Reads then return the cached itinerary or load
 * it from the itinerary DAO, and getOrRestoreItineraryId refills the slot from preferences while
 * its id is still -1. Many members are aliases that forward to getItineraryImage, currentItinerary
 * or getOrRestoreItineraryId.
 */
package galsatia.pgs.com.galsatia.components.holders

import android.content.SharedPreferences
import app.background.ItineraryBackground
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.content.Context
import app.di.PreferenceNames
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import app.resource.Resource
import app.resource.toResource
import app.itinerary.ItineraryTaskManager
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadItineraryTask
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

@Singleton
class ItineraryHolder @Inject constructor(
    @Named(PreferenceNames.ITINERARY_HOLDER) private val sharedPreferences: SharedPreferences,
    private val downloadTaskManager: ItineraryTaskManager,
    private val database: AppDatabase
) {

    private val data = ItinerarySlot()

    object FirstLoginException : Exception("First login")


    /**
     * An empty or null in-memory title falls back to a synchronous DAO lookup on the calling
     * thread. With no itinerary loaded, the result is an empty string.
     */
    val itineraryTitle: String
        get() {
            val itinerary = data.itinerary ?: return ""
            val title = itinerary.title.takeIf { !it.isNullOrEmpty() }
                ?: database.itineraryDao.queryForId(itinerary.id)?.title
            return title ?: ""
        }


    fun getItineraryImage(): ItineraryBackground = data.getItineraryImage()
    val imageProvider: ItineraryBackground get() = getItineraryImage()
    val backgroundProvider: ItineraryBackground get() = getItineraryImage()
    fun imageLoader(): ItineraryBackground = getItineraryImage()
    fun coverImageLoader(): ItineraryBackground = getItineraryImage()
    fun getImageRequest(blur: Boolean, context: Context) = getItineraryImage().backgroundSource(blur, context)
    fun currentItineraryId(): Long = getOrRestoreItineraryId()
    @get:JvmName("itineraryImageValue") val itineraryImage: ItineraryBackground get() = getItineraryImage()
    fun imageRequest() = getItineraryImage()
    fun fileDrawables() = getItineraryImage()
    fun currentItinerary() = currentItinerary
    fun observeItinerary() = currentItinerary
    val downloadItineraryTask get() = downloadTask
    fun downloadTask() = downloadTask

    /** The current itinerary's background and logo images. */
    fun images() = Images()
    inner class Images {
        fun loadBackground(blur: Boolean, context: Context) = getImageRequest(blur, context)
        fun loadLogo() = getItineraryImage().loadLogoAsset()
    }

    /**
     * Unlike currentItinerary, a DAO load here subscribes on the io scheduler and delivers on the
     * main thread, while a cached itinerary is emitted directly. Both read the slot's id as it
     * stands and do not restore it from preferences.
     */
    val currentItineraryAsync: Single<Itinerary>
        get() {
            val itinerary: Itinerary? = data.itinerary
            return if (itinerary != null) {
                Single.just(itinerary)
            } else loadNewItinerary(data.itineraryId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }

    /**
     * The id -1 means unset. In that case the stored id is read, with a default of -1, and the
     * itinerary is queried synchronously. If no id was stored, the slot stays at -1, so every
     * later call reads preferences and queries again.
     */
    fun getOrRestoreItineraryId(): Long {
        var itineraryId = data.itineraryId
        if (itineraryId == -1L) {
            itineraryId = sharedPreferences.getLong("itinerary_id", -1)
            data.itinerary = database.itineraryDao.queryForId(itineraryId)
            data.itineraryId = itineraryId
        }
        return itineraryId
    }

    fun loadCurrentItineraryAsync() = currentItineraryAsync
    fun loadCurrentItinerary() = currentItinerary
    fun getItinerary() = currentItinerary
    fun observe() = currentItinerary
    @get:JvmName("orRestoreItineraryIdValue") val orRestoreItineraryId: Long get() = getOrRestoreItineraryId()
    val itineraryId: Long get() = getOrRestoreItineraryId()
    val currentRefNumber: String? get() = data.itinerary?.refNumber

    val currentItinerary: Single<Itinerary>
        get() {
            val currentItinerary: Itinerary? = data.itinerary
            return if (currentItinerary != null) {
                Single.just(currentItinerary)
            } else loadNewItinerary(data.itineraryId)
        }

    val wrappedItineraryObservable: Single<Resource<Itinerary>>
        get() {
            val itinerary: Itinerary? = data.itinerary
            val itineraryResource: Single<Resource<Itinerary>>? = if (itinerary == null) null else Single.just(toResource(itinerary))
            return itineraryResource ?: database.itineraryDao.getItineraryResource(data.itineraryId)
        }

    val downloadTask: DownloadItineraryTask?
        get() = downloadTaskManager.findItineraryTask(data.itineraryId)

    fun hasItinerary(): Boolean {
        // True for any id of 0 or more, whether or not that itinerary row still exists.
        return getOrRestoreItineraryId() > -1
    }

    fun loadNewItinerary(itineraryId: Long): Single<Itinerary> {
        // When the returned Single succeeds, its result replaces the itinerary cached in the slot.
        return database.itineraryDao.getItinerary(itineraryId).doOnSuccess { itinerary ->
            if(itinerary == null)
                LogUtils.logWarning(javaClass, "Itinerary not found. Maybe it was deleted.")
            data.itinerary = itinerary
        }
    }

    fun clearItinerary() {
        setItineraryId(-1)
    }


    /**
     * Returns null when no row matches the current id, and the cached itinerary is then left
     * unchanged.
     */
    private fun refresh(): Unit? {
        val itinerary = database.itineraryDao.queryForId(data.itineraryId)
        return itinerary?.let { data.itinerary = it }
    }

    fun refresh2() = refresh()

    fun loadItinerary(itineraryId: Long) = loadNewItinerary(itineraryId)

    fun refreshAsync(): Completable {
        // The query runs when the Completable is subscribed, on the subscribing thread, since no
        // scheduler is applied.
        return Completable.fromCallable { refresh() }
    }

    fun clear() {
        data.itineraryId = -1
        // This clears every key in the holder's preference file, not only itinerary_id.
        sharedPreferences.edit().clear().apply()
        data.itinerary = null
    }

    fun clearIfMatches(itineraryId: Long) {
        // Only the cached object is dropped and the id is kept, so the next currentItinerary
        // reloads that id from the DAO.
        if (itineraryId == data.itineraryId) {
            data.itinerary = null
        }
    }

    fun setItinerary(itinerary: Itinerary) {
        // This must come before the assignment, because setItineraryId calls clear, which would
        // null the itinerary set here.
        setItineraryId(itinerary.id)
        data.itinerary = itinerary
    }

    fun setItineraryId(id: Long) {
        // Example: setItineraryId(7) first resets the slot to -1 and empties preferences, then
        // stores 7 in memory and under itinerary_id. clearItinerary stores -1 the same way.
        clear()
        data.itineraryId = id
        sharedPreferences.edit().putLong("itinerary_id", id).apply()
    }

    fun switchItinerary(id: Long): Single<Itinerary> {
        LogUtils.logInfo(ItineraryHolder::class.java, "loading new itinerary, oldId:" + data.itineraryId + ", newId:" + id)
        setItineraryId(id)
        // The slot holds only the new id until the caller subscribes to this Single.
        return loadNewItinerary(id)
    }

    // Thread-safe holder of the current itinerary, its id and its cached background.
    private inner class ItinerarySlot {
        @get:Synchronized
        @set:Synchronized
        var itinerary: Itinerary? = null

        private var image: ItineraryBackground? = null

        private var imageBackgroundId: Long? = null

        @get:Synchronized
        @set:Synchronized
        var itineraryId = -1L

        @Synchronized
        fun getItineraryImage(): ItineraryBackground {
            val cached = image
            val current = itinerary
            // The cached background is reused only while it belongs to the current id and the
            // loaded itinerary's background id. All fields lock the same slot instance.
            if (cached != null && current != null && cached.itineraryId == itineraryId && imageBackgroundId == current.backgroundId) {
                return cached
            }
            // With no itinerary loaded, the error is logged and the background is built with 0L as
            // its background id. Because the cache check needs a loaded itinerary, each such call
            // builds a new background.
            val backgroundId: Long? = if (current != null) {
                current.backgroundId
            } else {
                LogUtils.logThrowable(Exception("getting image when itinerary is null"))
                null
            }
            val newImage = ItineraryBackground(itineraryId, backgroundId ?: 0L, database)
            image = newImage
            imageBackgroundId = backgroundId
            return newImage
        }
    }
}
