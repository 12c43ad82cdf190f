/*
 * Keeps an itinerary's journal notes in step between the local database and the server API, and
 * turns stored notes into display items. Local changes are tracked in each journal's syncAction:
 * "post_addition" for new notes, "post_edition" for edits, "delete" for removals, and "none" once
 * settled. synchronise runs three steps in order: downloadJournals merges the server's notes into
 * the database, postDeletedJournals sends pending deletions, and postEditedJournals uploads
 * additions and edits and then resets their syncAction. Most database and file work runs inside Rx
 * sources, so it happens on subscription, on the caller's scheduler. Note images are copied into
 * asset files resolved through MapFilePaths, and each Asset row's localPath records where that
 * copy lives.
 */
package app.sync

import javax.inject.Inject
import javax.inject.Singleton

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import okhttp3.OkHttpClient
import app.di.NamedForLongTimeout
import org.joda.time.DateTime
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import app.storage.MapFilePaths
import app.storage.copyFile
import app.storage.deleteFileIfExists
import app.storage.extractFileName
import app.itinerary3.ScreenSize
import app.itinerary3.ThreadLogger
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.network.model.journal.JournalRequestBody
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalJson
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalResponse
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalUserJson
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.features.journals.view.model.JournalItem
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.journal.Journal
import galsatia.pgs.com.galsatia.rx.observables.downloadAssetObservable
import galsatia.pgs.com.galsatia.rx.observables.removeAsset
import galsatia.pgs.com.galsatia.rx.observables.resolveAssetFile
import galsatia.pgs.com.galsatia.utils.TimeMath
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.sql.SQLException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/**
 * One injected instance is shared, so the mutable verbose flag below affects every caller.
 */
@Singleton
class JournalRepository @Inject constructor(
    private val applicationContext: Context,
    private val db: AppDatabase,
    private val api: GalsatiaApiRequest,
    private val firebaseManager: FirebaseManager,
    private val internalFileUtils: MapFilePaths,
    @NamedForLongTimeout private val okHttpClient: OkHttpClient
) {

    companion object {
        val TAG: String = JournalRepository::class.java.simpleName
    }

    /**
     * When true, saveJournal logs the stored and received versions of each journal it matches
     * before updating it.
     */
    var verbose: Boolean = false
    /**
     * saveJournalEdit and addJournal hold back their result by this many milliseconds; their
     * database writes have already happened when the wait starts.
     */
    private val delayMillis = 500L

    /**
     * Loads the journal, applies the new text and image through saveJournalChanges, then emits the
     * saved journal after the delay. Single.delay without a scheduler uses RxJava's computation
     * scheduler, so the result arrives on that thread, and an error is passed on without waiting.
     */
    fun saveJournalEdit(journalUUID: String, text: String?, imagePath: String?): Single<Journal> {
        return getJournalByUuid(journalUUID).flatMap { journal ->
            saveJournalChanges(journal, text, imagePath)
        }.delay(delayMillis, TimeUnit.MILLISECONDS)
    }

    fun getClient(itineraryId: Long, clientName: String): Single<Client> {
        // A missing client becomes an IllegalStateException error. An SQLException is logged and
        // passed on as the error.
        return Single.create { it ->
            try {
                val client = db.clientDao.getByItineraryAndName(itineraryId, clientName)
                if (client != null)
                    it.onSuccess(client)
                else
                    it.onError(IllegalStateException("404 no such client"))
            } catch (ex: SQLException) {
                LogUtils.logThrowable(ex)
                it.onError(ex)
            }
        }
    }

    /**
     * Merges the server's notes for this itinerary into the database and emits the merged
     * journals. With SBI disabled, it emits an empty list and makes no network call.
     */
    fun downloadJournals(itinerary: Itinerary): Single<List<Journal>> {
        ThreadLogger.logForClass(JournalRepository::class.java, "updating journals")

        if (!itinerary.sbiEnabled) {
            LogUtils.logInfoTag(TAG, "SBI is disabled")
            return Single.just(emptyList<Journal>())
        }
        val ref = itinerary.refNumber

        //Download journals from server
        return api.getJournal(ref).flatMap { response ->
            val snapshots = response.notes
            val id = itinerary.id.toLong()
            // "post_addition" rows are left out because they exist only on this device. If they
            // were included, filterNewJournals would find them missing from the server list and
            // delete them before they were ever posted.
            getJournalsByActions(id, "none", "delete", "post_edition")
                .flatMap { dbJournals ->
                    filterNewJournals(dbJournals, snapshots).flatMap { newJournals ->
                        saveMergedJournals(dbJournals, snapshots, itinerary)
                    }
                }
        }
    }

    /**
     * Reads the itinerary's journals through findNotDeletedByItinerary. An SQLException is logged
     * and becomes the error.
     */
    private fun observeJournalsByItinerary(itineraryId: Long): Single<List<Journal>> {
        return Single.create { journals ->
            try {
                journals.onSuccess(db.journalDao.findNotDeletedByItinerary(itineraryId))
            } catch (ex: SQLException) {
                LogUtils.logThrowable(ex)
                journals.onError(ex)
            }
        }
    }

    /**
     * If queryForId yields null, RxJava 2 turns onSuccess(null) into a NullPointerException error
     * rather than a success.
     */
    fun getJournalByUuid(uuid: String): Single<Journal> {
        return Single.create<Journal> {
            it.onSuccess(db.journalDao.queryForId(uuid))
        }.doOnSuccess { journal ->
            journal.asset?.let { asset ->
                db.assetDao.refresh(asset)
            }
        }
    }

    /**
     * Picks the name that marks a journal as this device's own. If the itinerary has no
     * clientName, leadName is used. Otherwise the matching Client's display name is used, and a
     * missing client ends the stream with getClient's error.
     */
    internal fun getFriendlyName(itineraryId: Long): Observable<String> {
        return db.itineraryDao.getById(itineraryId)
            .toObservable()
            .flatMap { itinerary ->
                if (itinerary.clientName.isNullOrEmpty()) {
                    Observable.just(itinerary.leadName)
                } else {
                    getClient(itineraryId, itinerary.clientName)
                        .map { client -> getClientDisplayName(client) }
                        .toObservable()
                }
            }
    }

    /**
     * Falls back from friendlyName to fullName, then to an empty string when both are missing.
     */
    private fun getClientDisplayName(client: Client): String {
        val friendlyName = client.friendlyName
        return if (friendlyName.isNullOrEmpty()) {
            client.fullName.orEmpty()
        } else friendlyName
    }

    /**
     * Uses the same clientName/leadName choice as getFriendlyName but without a database lookup.
     * postEditedJournals sends it as the user's full name.
     */
    internal fun getItineraryDisplayName(itinerary: Itinerary): String {
        val clientName = itinerary.clientName
        return if (clientName.isNullOrEmpty())
            itinerary.leadName
        else
            clientName
    }

    /**
     * Each server snapshot goes through saveJournal. flatMapSingle can run them concurrently, so
     * the list follows completion order, not the snapshots' order.
     */
    internal fun saveMergedJournals(
        dbJournals: List<Journal>,
        snapshots: List<Journal>,
        itinerary: Itinerary
    ): Single<List<Journal>> {
        return Observable
            .fromIterable(snapshots)
            .flatMapSingle { journal ->
                saveJournal(dbJournals, journal, itinerary)
            }.toList()
    }

    /**
     * Builds display items from the itinerary's journals, sorted newest first and with owner flags
     * set.
     */
    fun getJournalItems(itineraryId: Long, includeAllNames: Boolean): Single<List<JournalItem>> {
        return toJournalItemList(getJournalsWithFriendlyName(itineraryId), includeAllNames)
    }

    /**
     * Builds the header text. If generateTimeAgo returns T and getFriendlyName returns N,
     * includeAllNames true gives "T N:" and false gives "T:". With lastUpdated null, no time is
     * added, so the text is " N:" or ":". addedAt is read only when lastUpdated is set. day and
     * owner must be non-null, or the !! throws.
     */
    fun toJournalItem(journal: Journal, currentDate: DateTime, includeAllNames: Boolean): JournalItem {
        val assetPath = journal.asset?.localPath
        var time = ""
        if (journal.lastUpdated != null) {
            time = TimeMath.generateTimeAgo(applicationContext, currentDate, journal.addedAt!!)
        }
        val builder = StringBuilder(time)
        if (journal.friendlyName != null && includeAllNames) {
            builder.append(' ')
            builder.append(journal.getFriendlyName())
        }
        builder.append(':')
        val data = builder.toString()
        return JournalItem(
            journal.uuid,
            journal.day!!,
            dateText = data,
            noteText = journal.getNoteText(),
            imagePath = assetPath,
            isOwner = journal.owner!!
        )
    }

    private fun toJournalItemList(
        listObservable: Observable<List<Journal>>,
        includeAllNames: Boolean
    ): Single<List<JournalItem>> {
        // Taken once, so every item in the list is aged against the same instant.
        val now = DateTime()

        // The assets are refreshed before mapping so that imagePath reflects the asset's current
        // localPath in the database.
        return listObservable
            .flatMap { journalList ->
                emitJournalsForSync(journalList)
            }
            .doOnNext { journal ->
                journal.asset?.let { asset ->
                    db.assetDao.refresh(asset)
                }
            }
            .map { journal -> toJournalItem(journal, now, includeAllNames) }
            .toList()
    }

    /**
     * A "post_addition" journal was never sent, so its row and asset are removed right away. Any
     * other journal is only marked "delete", so postDeletedJournals sends it on the next sync. In
     * both cases the result is true when exactly one row changed.
     */
    fun deleteJournalByUuid(uuid: String): Single<Boolean> {
        return getJournalByUuid(uuid).flatMap { journal ->
            if (journal.syncAction == "post_addition") {
                deleteJournal(journal)
            } else {
                journal.syncAction = "delete"
                LogUtils.logInfoTag(TAG, "marked as deleted $journal")
                Single.just(db.journalDao.update(journal) == 1)
            }
        }
    }

    /**
     * Builds the upload body for one journal and returns it paired with the journal, so later
     * steps know which row the response belongs to. Glide's get() blocks until the image is
     * decoded and must not be called on the main thread.
     */
    private fun postJournal(
        journal: Journal,
        deviceUUID: String,
        fullname: String
    ): Single<Pair<JournalRequestBody, Journal>> {
        LogUtils.logInfoTag(TAG, "requesting post of $journal")
        return Single.create { emitter ->

            val json = PostJournalJson.fromJournal(journal)

            if (journal.asset != null) {
                // The asset is refreshed first so that localPath is read from the database, not
                // from a possibly stale object.
                db.assetDao.refresh(journal.asset!!)

                if (!journal.asset!!.localPath.isNullOrEmpty()) {
                    // The image is decoded at most at screen size, then encoded as PNG. PNG is
                    // lossless, so the quality value 100 has no effect.
                    val screenSize = ScreenSize.getDisplayMetrics2(applicationContext)
                    try {
                        val bitmap = Glide.with(applicationContext)
                            .asBitmap()
                            .load(journal.asset!!.localPath)
                            .apply(RequestOptions().override(screenSize.widthPixels, screenSize.heightPixels))
                            .submit()
                            .get()

                        val byteArrayOutputStream = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                        json.file = byteArrayOutputStream.toByteArray()
                    } catch (ex: InterruptedException) {
                        LogUtils.logThrowable(ex)
                        emitter.onError(ex)
                    } catch (ex: ExecutionException) {
                        LogUtils.logThrowable(ex)
                        emitter.onError(ex)
                    }
                }
            }

            // postEditedJournals passes the messaging token as deviceUUID.
            val user = PostJournalUserJson(deviceUUID, fullname)
            emitter.onSuccess(JournalRequestBody(user, listOf(json)) to journal)
        }
    }

    /**
     * For each friendly name, reads the journals, sets each one's in-memory owner flag by
     * comparing names, and emits them as one list sorted newest first.
     */
    private fun getJournalsWithFriendlyName(itineraryId: Long): Observable<List<Journal>> {
        return getFriendlyName(itineraryId).flatMap { friendlyName ->
            observeJournalsByItinerary(itineraryId)
                .toObservable()
                .flatMap { journalList ->
                    emitJournalsForSort(journalList)
                }
                .doOnNext { journal -> filterByFriendlyName(friendlyName, journal) }
                .toSortedList { lhs, rhs -> compareJournalsByTime(lhs, rhs) }
                .toObservable()
        }
    }

    /**
     * Creates a new note as "post_addition" and owned by this device. An image asset is created
     * only when imagePath is non-empty. The journal row is saved before the image is copied. If
     * the source file is missing, the journal keeps an asset with no localPath. If the copy fails,
     * the stream errors with IllegalStateException, but the rows already written stay.
     */
    fun addJournal(itineraryId: Long, text: String?, imagePath: String?, dayNumber: Int): Single<Journal> {
        return db.itineraryDao.getById(itineraryId).toObservable().flatMap { itinerary ->
            getFriendlyName(itineraryId).flatMap { friendlyName ->
                val asset: Asset?
                asset = if (!TextUtils.isEmpty(imagePath)) {
                    val createdAsset = Asset()
                    createdAsset.itinerary = itinerary
                    createdAsset.type = "JOURNAL_IMAGE"
                    db.assetDao.createOrUpdate(createdAsset)
                    createdAsset
                } else {
                    null
                }
                val journal = Journal()
                journal.itinerary = itinerary
                journal.noteText = text
                journal.owner = true
                journal.syncAction = "post_addition"
                journal.friendlyName = friendlyName
                journal.day = dayNumber
                // addedAt and lastUpdated get the same value, so a new note counts as neither
                // older nor newer than itself.
                val now = TimeMath.convertFromMillis(System.currentTimeMillis())
                journal.addedAt = now
                journal.lastUpdated = now
                journal.asset = asset
                db.journalDao.createOrUpdate(journal)

                if (!imagePath.isNullOrEmpty()) {
                    val imageFile = File(imagePath)
                    if (imageFile.exists()) {
                        LogUtils.logInfoTag(TAG, "Note image $imagePath")
                        val fileName = imageFile.name
                        if (asset != null) {
                            asset.fileName = fileName
                        }
                        LogUtils.logInfoTag(TAG, "Note image fileName $fileName")
                        try {
                            // asset is non-null here: it was created for the same non-empty
                            // imagePath that let control reach this branch.
                            val assetPath = resolveAssetFile(internalFileUtils, db.assetDao, asset!!)
                            if (assetPath != null) {
                                if (!assetPath.exists()) {
                                    assetPath.createNewFile()
                                }
                                LogUtils.logInfoTag(TAG, "Note image assetPath ${assetPath.absolutePath}")
                                copyFile(imageFile, assetPath)
                                asset.localPath = assetPath.absolutePath
                                db.assetDao.createOrUpdate(asset)
                                // imageLastUpdated is set and the journal is saved again only
                                // after the copy succeeds and localPath has been stored.
                                journal.imageLastUpdated = journal.addedAt
                                db.journalDao.createOrUpdate(journal)
                            }
                        } catch (ex: IOException) {
                            LogUtils.logThrowable(ex)
                            throw IllegalStateException("Error copying image", ex)
                        }

                    }
                }
                Observable.just(journal)
            }
        }.delay(delayMillis, TimeUnit.MILLISECONDS).singleOrError()
    }

    /**
     * A journal is marked as owned when it has no friendlyName or when its name equals the current
     * one. For example, with current name "A", a journal named "A" or unnamed is owned and one
     * named "B" is not. The flag is set only in memory.
     */
    private fun filterByFriendlyName(friendlyName: String, journal: Journal) {
        journal.owner = (TextUtils.isEmpty(journal.friendlyName)
                || !TextUtils.isEmpty(journal.friendlyName) && journal.friendlyName == friendlyName)
    }

    /**
     * Subtracting lhs from rhs sorts the list descending. For example, lhs.addedAt 2000 and
     * rhs.addedAt 1000 give -1000, so lhs comes first.
     */
    private fun compareJournalsByTime(lhs: Journal, rhs: Journal): Int {
        return (rhs.addedAt!! - lhs.addedAt!!).toString().toInt()
    }

    /**
     * Stores a server note that has no local row. An asset is created even when the note has no
     * image, with url and fileName taken from imagePath. The JournalData built here has
     * shouldDownload true and a non-null asset, so saveJournalData goes on to call
     * downloadAssetObservable for it.
     */
    private fun createJournal(itinerary: Itinerary, journal: Journal): Single<Journal> {
        return Single.fromCallable {
            val asset = Asset()
            asset.itinerary = itinerary
            if (!TextUtils.isEmpty(journal.imagePath)) {
                asset.fileName = extractFileName(journal.imagePath)
                asset.url = journal.imagePath
            }
            asset.type = "JOURNAL_IMAGE"
            db.assetDao.createOrUpdate(asset)
            LogUtils.logInfoTag(TAG, "new $asset")
            journal.asset = asset
            journal.itinerary = itinerary
            db.journalDao.createOrUpdate(journal)
            LogUtils.logInfoTag(TAG, "new $journal")
            JournalData(journal, true, asset, journal)
        }.flatMap { journalData ->
            saveJournalData(journalData)
        }
    }

    /**
     * Reads the itinerary's journals with one syncAction value. An SQLException is logged and
     * becomes the error.
     */
    private fun getJournalsByAction(itineraryId: Long, syncAction: String): Single<List<Journal>> {
        return Single.create { emitter ->
            try {
                emitter.onSuccess(db.journalDao.findByItineraryAndSyncAction(itineraryId, syncAction))
            } catch (ex: SQLException) {
                LogUtils.logThrowable(ex)
                emitter.onError(ex)
            }
        }
    }

    /**
     * Matches by Journal.equals. A stored match is updated from the snapshot; otherwise a new row
     * is created.
     */
    internal fun saveJournal(dbJournals: List<Journal>, journal: Journal, itinerary: Itinerary): Single<Journal> {
        val indexOf = dbJournals.indexOf(journal)

        return if (indexOf != -1) {
            val oldJournal = dbJournals[indexOf]
            if (verbose) {
                LogUtils.logInfoTag(TAG, "comparing:\nold:$oldJournal\nnew:$journal")
            }
            updateExistingJournal(itinerary, journal, oldJournal)
        } else {
            createJournal(itinerary, journal)
        }
    }

    /**
     * Queries each action and collects all results into one ArrayList.
     */
    private fun getJournalsByActions(itineraryId: Long, vararg types: String): Single<ArrayList<Journal>> {
        return Observable
            .fromIterable(types.toList())
            .flatMap { type ->
                getJournalsByAction(itineraryId, type).toObservable()
            }
            .collect({ newJournalList() }, { journalList, list -> addAllJournals(journalList, list) })
    }

    /**
     * The asset is removed first, blocking the subscribing thread, and the journal row is removed
     * after it. The result is true when one journal row was deleted.
     */
    fun deleteJournal(journal: Journal): Single<Boolean> {
        LogUtils.logInfoTag(TAG, "deleting $journal")
        return Single.create<Boolean> {
            if (journal.asset != null) {
                deleteAsset(journal.asset!!).blockingGet()
            }
            val result = db.journalDao.delete(journal)
            LogUtils.logInfoTag(TAG, "deleted $journal")

            it.onSuccess(result == 1)
        }
    }

    /**
     * The local row is removed only after the API call succeeds. If the call fails, the row keeps
     * "delete" and postDeletedJournals picks it up again on the next sync.
     */
    private fun deleteJournalRemotely(journal: Journal, clientName: String?, refNumber: String): Single<Journal> {
        LogUtils.logInfoTag(TAG, "requesting delete of $journal")
        val uuid = journal.uuid
        return api.deleteJournal(refNumber, uuid, clientName).map {
            db.journalDao.delete(journal)
            LogUtils.logInfoTag(TAG, "deleted $journal")
            journal
        }
    }

    /**
     * Refreshes the asset so removeAsset sees its stored paths. The result is true when one row
     * was removed.
     */
    private fun deleteAsset(asset: Asset): Single<Boolean> {
        return Single.create { emitter ->
            db.assetDao.refresh(asset)
            val result = removeAsset(db.assetDao, asset)
            LogUtils.logInfoTag(TAG, "deleted $asset")
            emitter.onSuccess(result == 1)
        }
    }

    /**
     * @param dbJournals to compare
     * @param remoteJournals journals received from the server to compare
     */
    internal fun filterNewJournals(dbJournals: List<Journal>, remoteJournals: ArrayList<Journal>): Single<List<Journal>> {
        // Stored journals that the server list no longer contains, compared by equals, are deleted
        // with their assets. The result is the list of deleted journals. downloadJournals runs
        // this before merging, so deletions finish first.
        return Observable.fromIterable(dbJournals)
            .filter { dbJournal ->
                notInList(remoteJournals, dbJournal)
            }
            .flatMapSingle { dbJournal ->    // removed from server, delete locally
                deleteJournal(dbJournal).map {
                    returnJournal(dbJournal, it)
                }
            }
            .toList()
    }

    /**
     * Decides whether the asset needs a fresh download. It returns true when there is no local
     * file. When the server note has no image, it deletes the local file and returns true. It also
     * returns true when the stored journal had no remoteImage, or when remoteImage changed, in
     * which case the file is deleted first. It returns false only when both remoteImage values
     * match and the file is kept. A cleared localPath is saved later by updateExistingJournal's
     * createOrUpdate.
     */
    private fun cleanOldAssetFile(asset: Asset, remoteJournal: Journal, existingJournal: Journal): Boolean {
        if (!TextUtils.isEmpty(asset.localPath)) {
            if (remoteJournal.remoteImage == null) {
                deleteFileIfExists(asset.localPath!!)
                LogUtils.logInfoTag(TAG, "Cleaned file ${asset.localPath}")
                asset.localPath = null
            } else {
                return if (existingJournal.remoteImage == null) {
                    true
                } else if (remoteJournal.remoteImage != existingJournal.remoteImage) {
                    deleteFileIfExists(asset.localPath!!)
                    LogUtils.logInfoTag(TAG, "Cleaned file $asset")
                    asset.localPath = null
                    true
                } else {
                    false
                }
            }
        }
        return true
    }

    /**
     * Looks up the itinerary by id and runs the full sync for it.
     */
    fun synchroniseItineraryById(itineraryId: Long): Completable {
        return db.itineraryDao.getById(itineraryId).flatMapCompletable { itinerary ->
            synchronise(itinerary)
        }
    }

    /**
     * Looks up the itinerary by reference number and runs the full sync for it.
     */
    fun synchroniseItineraryByRef(refNumber: String): Completable {
        return db.itineraryDao.getByRefNumber(refNumber).flatMapCompletable { itinerary ->
            synchronise(itinerary)
        }
    }

    /**
     * When a download is flagged and an asset exists, it fetches the file and emits newJournal
     * with the returned asset. Otherwise it emits oldJournal unchanged. The journal is not saved
     * again here.
     */
    private fun saveJournalData(journalData: JournalData): Single<Journal> {
        return if (journalData.shouldDownload && journalData.oldAsset != null) {
            downloadAssetObservable(internalFileUtils, db.assetDao, okHttpClient, journalData.oldAsset)
                .map { pair -> attachAssetToJournal(journalData, pair) }
        } else {
            Single.just(journalData.oldJournal)
        }
    }

    /**
     * newJournal is non-null whenever this runs: both callers that set shouldDownload also pass a
     * newJournal.
     */
    private fun attachAssetToJournal(journalData: JournalData, pair: Pair<Asset, *>): Journal {
        journalData.newJournal?.let {
            journal -> journal.asset = pair.first
        }
        return journalData.newJournal!!
    }

    /**
     * oldJournal is emitted when nothing is downloaded. oldAsset is the asset to fetch, and
     * newJournal receives the fetched asset.
     */
    private data class JournalData(
        val oldJournal: Journal,
        val shouldDownload: Boolean,
        val oldAsset: Asset? = null,
        val newJournal: Journal? = null
    )

    //SYNC SCENARIO
    fun synchronise(itinerary: Itinerary): Completable {
        /**
         * Server changes are merged before local deletions and edits are sent. An error in any
         * step stops the later steps. With SBI disabled, the download step emits an empty list and
         * the two upload steps still run.
         */
        ThreadLogger.logForClass(JournalRepository::class.java, "synchronising")
        return downloadJournals(itinerary)
            .flatMap { postDeletedJournals(itinerary) }
            .flatMapCompletable { postEditedJournals(itinerary) }
    }

    /**
     * Sends each journal marked "delete" to the server. Each row is removed locally once its own
     * request succeeds.
     */
    internal fun postDeletedJournals(itinerary: Itinerary): Single<List<Journal>> {
        ThreadLogger.logForClass(JournalRepository::class.java, "filtering and posting deleted journals")
        return getJournalsByAction(itinerary.id.toLong(), "delete").toObservable()
            .flatMap { journals ->
                emitJournalsForDeletion(journals)
            }
            .flatMapSingle { journal ->
                deleteJournalRemotely(journal, itinerary.clientName, itinerary.refNumber)
            }
            .toList()
    }

    /**
     * Fetches the messaging token first. Each "post_addition" or "post_edition" journal is then
     * turned into a request body, posted, checked for invalid notes and marked settled. An error
     * at any step ends the Completable, and the remaining journals keep their pending syncAction.
     */
    internal fun postEditedJournals(itinerary: Itinerary): Completable {
        ThreadLogger.logForClass(JournalRepository::class.java, "filtering and posting edited/created journals")
        return firebaseManager.getGcmToken().flatMapCompletable { gcmToken ->
            val id = itinerary.id.toLong()
            getJournalsByActions(id, "post_addition", "post_edition").toObservable()
                .flatMap { journals ->
                    emitJournalsForPosting(journals)
                }
                .flatMapSingle { journal ->
                    postJournal(journal, gcmToken, getItineraryDisplayName(itinerary))
                }
                .flatMapSingle { pair ->
                    api.postJournal(itinerary.refNumber, pair.first).map { postJournalResponse ->
                        pairWithResponse(pair, postJournalResponse)
                    }
                }
                .flatMapSingle { pair ->
                    validatePostedJournal(pair)
                }
                .flatMapCompletable { journal ->
                    applyJournalStatus(journal)
                }
        }
    }

    /**
     * The journal is reset to "none" only if its stored syncAction still matches the one that was
     * posted. For example, if a note posted as "post_edition" was marked "delete" during the
     * upload, the row is left as "delete" so the deletion goes out on the next sync.
     */
    internal fun applyJournalStatus(journal: Journal): Completable {
        return Completable.create { emitter ->
            try {
                val syncAction = db.journalDao.getSyncAction(journal.uuid)
                if (syncAction == journal.syncAction) {
                    //Else we have other action

                    journal.syncAction = "none"
                    db.journalDao.update(journal)
                }
                emitter.onComplete()
            } catch (ex: SQLException) {
                LogUtils.logThrowable(ex)
                emitter.onError(ex)
            }
        }
    }

    /**
     * Applies an edit. lastUpdated is set to now. An unposted "post_addition" keeps that action so
     * the server still receives it as new; any other action becomes "post_edition". Older journals
     * without an asset get one created.
     */
    private fun saveJournalChanges(journal: Journal, text: String?, imagePath: String?): Single<Journal> {
        return Single.create<Journal> { emitter ->
            val now = TimeMath.convertFromMillis(System.currentTimeMillis())
            journal.lastUpdated = now
            journal.noteText = text

            if (journal.syncAction != "post_addition") {
                journal.syncAction = "post_edition"
            }
            var asset: Asset? = journal.asset

            if (asset == null) {
                LogUtils.logWarningTag(TAG, "Creating asset for old journal")
                asset = Asset()
                asset.itinerary = journal.itinerary
                asset.type = "JOURNAL_IMAGE"
                db.assetDao.createOrUpdate(asset)
                journal.asset = asset
            }

            // Three cases follow. A new path that differs from localPath and points to an existing
            // file is copied into the asset file. The same path leaves the image as it is. An
            // empty path clears the image fields if the asset had a file.
            if (!TextUtils.isEmpty(imagePath)) {
                if (imagePath != asset.localPath) {
                    val imageFile = File(imagePath!!)
                    if (imageFile.exists()) {
                        LogUtils.logInfoTag(TAG, "Note image: $imagePath")
                        val fileName = imageFile.name
                        asset.fileName = fileName
                        LogUtils.logInfoTag(TAG, "Note image fileName $fileName")
                        try {
                            val assetPath = resolveAssetFile(internalFileUtils, db.assetDao, asset)
                            if (assetPath != null) {
                                LogUtils.logInfoTag(TAG, "Note image assetPath ${assetPath.absolutePath}")

                                copyFile(imageFile, assetPath)
                                asset.localPath = assetPath.absolutePath
                                db.assetDao.createOrUpdate(asset)
                                journal.imageLastUpdated = now
                            }
                        } catch (e: IOException) {
                            LogUtils.logThrowable(e)
                            throw IllegalStateException("Cant copy file", e)
                        }

                    }
                } else {
                    LogUtils.logInfoTag(TAG, "note image left the same")
                }
            } else {
                if (!TextUtils.isEmpty(asset.localPath)) {
                    LogUtils.logInfoTag(TAG, "imagePath is empty but previously it was not")
                    journal.imagePath = null
                    journal.imageLastUpdated = now
                    asset.localPath = null
                    asset.url = null
                    asset.fileName = null
                }
            }
            // The asset and journal are saved in every case, so the text, timestamp and syncAction
            // changes are stored even when the image is unchanged.
            db.assetDao.createOrUpdate(asset)
            LogUtils.logInfoTag(TAG, "updated $asset")
            db.journalDao.createOrUpdate(journal)
            LogUtils.logInfoTag(TAG, "updated $journal")
            emitter.onSuccess(journal)
        }
    }

    /**
     * These emitJournals helpers each emit the list's journals one by one in list order.
     */
    private fun emitJournalsForSync(journalList: List<Journal>): Observable<Journal> {
        return Observable.fromIterable(journalList)
    }

    private fun emitJournalsForSort(journalList: List<Journal>): Observable<Journal> {
        return Observable.fromIterable(journalList)
    }

    private fun emitJournalsForDeletion(journals: List<Journal>): Observable<Journal> {
        return Observable.fromIterable(journals)
    }

    private fun emitJournalsForPosting(journals: List<Journal>): Observable<Journal> {
        return Observable.fromIterable(journals)
    }

    /**
     * If the stored copy is newer than the server copy, it is kept as is, with no write and no
     * download. Otherwise the server copy overwrites the row, keeping the stored syncAction so
     * pending local work survives. Equal timestamps take the server path.
     */
    private fun updateExistingJournal(itinerary: Itinerary, remoteJournal: Journal, existingJournal: Journal): Single<Journal> {
        return Single.fromCallable<JournalData> {
            if (existingJournal.lastUpdated > remoteJournal.lastUpdated) {
                LogUtils.logInfoTag(TAG, "local is newer than received from backend")
                return@fromCallable JournalData(existingJournal, false)
            } else {
                var asset: Asset? = existingJournal.asset
                var cleanedOldAsset: Boolean

                if (asset != null) {
                    db.assetDao.refresh(asset)
                    cleanedOldAsset = cleanOldAssetFile(asset, remoteJournal, existingJournal)
                } else {
                    asset = Asset()
                    asset.itinerary = existingJournal.itinerary
                    asset.type = "JOURNAL_IMAGE"
                    cleanedOldAsset = true
                }

                val assetUrl = remoteJournal.imagePath
                // The download is skipped when the server note has no imagePath, even if
                // cleanOldAssetFile returned true.
                val needDownload = !TextUtils.isEmpty(assetUrl)
                asset.url = assetUrl
                asset.fileName = extractFileName(assetUrl)

                db.assetDao.createOrUpdate(asset)
                LogUtils.logInfoTag(TAG, "update $asset")

                remoteJournal.itinerary = itinerary
                remoteJournal.asset = asset
                // Carrying syncAction over keeps a local "delete" or "post_edition" state from
                // being lost when the server copy overwrites the row.
                remoteJournal.syncAction = existingJournal.syncAction
                db.journalDao.update(remoteJournal)

                // hasSameContentAs only decides whether to log the update; the row has already
                // been written.
                if (!remoteJournal.hasSameContentAs(existingJournal)) {
                    LogUtils.logInfoTag(TAG, "update $remoteJournal")
                }
                // The download runs only when the old file was cleared or absent and the server
                // gives an image URL. For example, an unchanged remoteImage returns false from
                // cleanOldAssetFile, so nothing is fetched.
                return@fromCallable JournalData(existingJournal, cleanedOldAsset && needDownload, asset, remoteJournal)
            }
        }.flatMap { journalData ->
            saveJournalData(journalData)
        }
    }

    /**
     * Uses Journal.equals, the same match that saveJournal relies on.
     */
    private fun notInList(remoteJournals: ArrayList<Journal>, dbJournal: Journal): Boolean {
        return !remoteJournals.contains(dbJournal)
    }

    /**
     * Ignores the deletion flag, so a journal is returned whether or not a row was removed.
     */
    private fun returnJournal(existingJournal: Journal, it: Boolean): Journal {
        return existingJournal
    }

    /**
     * Supplies the empty list that getJournalsByActions fills.
     */
    private fun newJournalList(): ArrayList<Journal> {
        return ArrayList<Journal>()
    }

    /**
     * Appends one action's results to the shared list.
     */
    private fun addAllJournals(journalList: ArrayList<Journal>, list: List<Journal>) {
        journalList.addAll(list)
    }

    /**
     * Drops the request body and keeps the journal next to the server response.
     */
    private fun pairWithResponse(pair: Pair<JournalRequestBody, Journal>, postJournalResponse: PostJournalResponse): Pair<PostJournalResponse, Journal> {
        return postJournalResponse to pair.second
    }

    /**
     * A non-empty invalidNotes list turns the post into an error, which ends postEditedJournals
     * before this journal is marked settled.
     */
    private fun validatePostedJournal(pair: Pair<PostJournalResponse, Journal>): Single<Journal> {
        return if (!pair.first.invalidNotes.isNullOrEmpty()) {
            Single.error(IllegalStateException("Posted note is not valid"))
        } else {
            Single.just(pair.second)
        }
    }
}
