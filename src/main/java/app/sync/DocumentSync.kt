/*
 * Reconciles an itinerary's stored documents of one category with a list parsed from JSON.
 * syncDocuments deletes stored documents that are missing from the list, along with their assets.
 * It updates documents present in both lists and creates the rest. createDocuments inserts every
 * document without comparing. Each document owns an Asset record holding its URL and file name.
 * Whenever a file has to be fetched again, ItineraryTaskManager is told to reset the progress of
 * the "destination" or "travel" task.
 */
package app.sync

import javax.inject.Inject
import javax.inject.Singleton

import android.text.TextUtils
import app.itinerary.ItineraryTaskManager
import app.itinerary3.ThreadLogger
import app.storage.deleteFileIfExists
import app.storage.extractFileName
import io.reactivex.Observable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.rx.observables.deleteAsset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

@Singleton
class DocumentSync @Inject constructor(
    private val database: AppDatabase,
    private val downloadTaskManager: ItineraryTaskManager
) {
    fun updateDocuments(itinerary: Itinerary, jsonDocuments: List<Document>, category: String) = syncDocuments(itinerary, jsonDocuments, category)

    /**
     * Matching uses contains and indexOf, so Document.equals decides whether a JSON document and a
     * stored one are the same. Deletions finish before any update or create runs.
     */
    fun syncDocuments(
        itinerary: Itinerary,
        jsonDocuments: List<Document>,
        category: String
    ): Single<List<Document>> =
        database.documentDao.getDocuments(itinerary.id!!, category)
            .flatMap { dbDocuments ->
                Observable.fromIterable(dbDocuments)
                    .filter { document -> !jsonDocuments.contains(document) }
                    .doOnNext { databaseDocument ->
                        databaseDocument.asset?.also {
                            // The asset is refreshed from the database before deleteAsset runs on
                            // it, and the document row is deleted afterwards.
                            database.assetDao.refresh(it)
                            deleteAsset(database.assetDao, it)
                        }
                        database.documentDao.delete(databaseDocument)
                    }
                    .toList()
                    .flatMap { deletedDatabaseDocuments ->
                        val remainingDocuments = ArrayList(dbDocuments)
                        // What remains are the stored documents that also appear in the JSON list.
                        remainingDocuments.removeAll(deletedDatabaseDocuments)
                        if (remainingDocuments.isEmpty()) {
                            // This check fires when every stored document was removed, or when
                            // none existed. Unlike restartDownloadTask and resetEmptyCategory,
                            // this mapping sends every category except TRAVEL_DOC to
                            // "destination". For example, a category OTHER maps to "destination"
                            // here but to "travel" in the other two.
                            downloadTaskManager.reportError(itinerary.id!!, if (category == "TRAVEL_DOC") "travel" else "destination")
                        }
                        Observable.fromIterable(jsonDocuments)
                            .doOnNext { jsonDocument ->
                                val position = dbDocuments.indexOf(jsonDocument)
                                // A match is updated from its stored row. A new document is
                                // created, and each creation resets the category's task once.
                                if (position != -1) {
                                    updateDocument(
                                        itinerary.id,
                                        jsonDocument,
                                        dbDocuments[position]
                                    )
                                } else {
                                    createDocument(itinerary, jsonDocument, category)
                                    restartDownloadTask(itinerary.id, category)
                                }
                            }
                            .toList()
                    }
            }
    /**
     * The stored document's asset, itinerary and category are kept, and every other field comes
     * from the JSON copy. The asset receives the new URL and file name. A document with no asset
     * gets a new Asset and always forces a restart.
     */
    fun updateDocument(itineraryId: Long?, new: Document, dbDocument: Document) {
        val oldAsset: Asset?
        var shouldRestartDownloadTask = false
        if (dbDocument.asset == null) {
            LogUtils.logWarning(DocumentSync::class.java, "Document had no asset")
            shouldRestartDownloadTask = true
            oldAsset = Asset().apply {
                this.setItinerary(dbDocument.itinerary)
                this.setType(dbDocument.category)
            }
        } else {
            oldAsset = dbDocument.asset
            database.assetDao.refresh(oldAsset!!)
            // If there is neither a local file nor a new URL, the file is kept and no restart is
            // requested.
            if (oldAsset.localPath != null || !TextUtils.isEmpty(new.url)) {
                shouldRestartDownloadTask=cleanOldFile(oldAsset,new,dbDocument)
            }
        }

        // On the missing-asset path, oldAsset was built above and only gets its URL, file name,
        // itinerary and type here.
        oldAsset!!.setUrl(new.url)
        oldAsset.setFileName(extractFileName(new.url))
        database.assetDao.createOrUpdate(oldAsset)

        new.setItinerary(dbDocument.itinerary)
        new.setAsset(oldAsset)
        new.setCategory(dbDocument.category)
        database.documentDao.update(new)
        if (shouldRestartDownloadTask) {
            restartDownloadTask(itineraryId, dbDocument.category)
        }
    }

    /**
     * Returns whether the file must be downloaded again; only the version fields are compared. No
     * local file returns true. For versions stored "2" and new "3", the file is deleted and the
     * result is true. For "2" and "2", or an empty stored version with a non-empty new one, the
     * file is kept and the result is false. An empty new version with a non-empty stored one
     * deletes the file and returns true. Both empty returns false.
     */
    fun cleanOldFile(
        oldAsset:Asset,
        edit:Document,
        dbDocument:Document
    ):Boolean{
        return if(!TextUtils.isEmpty(oldAsset.localPath)){
            when {
                !TextUtils.isEmpty(edit.version) ->
                    if (!TextUtils.isEmpty(dbDocument.version) && edit.version != dbDocument.version) {
                        deleteFileIfExists(oldAsset.localPath)
                        LogUtils.logInfo(
                            DocumentSync::class.java,
                            "Cleaned file ${oldAsset.localPath}"
                        )
                        // Clearing localPath with the file keeps the asset from pointing at a
                        // deleted file.
                        oldAsset.setLocalPath(null)
                        true
                    } else {
                        false
                    }

               !TextUtils.isEmpty(dbDocument.version)-> {
                    deleteFileIfExists(oldAsset.localPath)
                    LogUtils.logInfo(
                        DocumentSync::class.java,
                        "Cleaned file ${oldAsset.localPath}"
                    )
                    oldAsset.setLocalPath(null)
                    true
                }

                else -> false
            }
        }else{
            true
        }
    }

    fun resetEmptyCategory(itineraryId: Long,category: String,jsonDocuments: List<Document>){
        if (jsonDocuments.isEmpty()) {
            // Only an empty JSON list triggers this; a non-empty list leaves the task untouched.
            downloadTaskManager.reportError(itineraryId,if (category == "DESTINATION_DOC") "destination" else "travel")
            LogUtils.logInfo(DocumentSync::class.java, "Set $category as empty")
        }
    }

    fun restartDownloadTask(itineraryId: Long?, category: String) {
        // A null itinerary id throws here.
        downloadTaskManager.reportProgressReset(itineraryId!!,if (category == "DESTINATION_DOC") "destination" else "travel")
        LogUtils.logInfo(DocumentSync::class.java, "restarted $category task")
    }

    fun createDocument(itinerary: Itinerary, document: Document, category: String) {
        val asset = Asset()
        asset.setItinerary(itinerary)
        asset.setFileName(extractFileName(document.url))
        asset.setUrl(document.url)
        asset.setType(category)
        // The asset is saved before the document so the document row references a stored asset.
        database.assetDao.createOrUpdate(asset)
        LogUtils.logInfo(DocumentSync::class.java, "Created $asset")
        document.setAsset(asset)
        document.setItinerary(itinerary)
        document.setCategory(category)
        database.documentDao.createOrUpdate(document)
        LogUtils.logInfo(DocumentSync::class.java, "Created $document")
    }

    /**
     * Stored documents are neither checked nor deleted, so calling this on a category that already
     * has documents adds a second set. An empty list reports the category as empty and emits an
     * empty list.
     */
    fun createDocuments(
        itinerary: Itinerary,
        jsonDocuments: List<Document>,
        category: String
    ): Single<List<Document>> {
        ThreadLogger.instance.logForClass(DocumentSync::class.java, "Creating documents")
        resetEmptyCategory(itinerary.id!!,category,jsonDocuments)
        return Observable.fromIterable(jsonDocuments)
            .doOnNext {jsonDocument ->
                createDocument(itinerary, jsonDocument, category)
            }
            .toList()
    }

}
