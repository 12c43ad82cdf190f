/*
 * Keeps buttons and their file assets in the app database in step with server responses, and reads
 * them back. Fetches are wrapped in RxJava Single.fromCallable, so each query runs only when
 * subscribed and any exception becomes an error signal. syncButton chooses per button between
 * inserting it, merging a changed lastUpdate and refreshing an attachment URL. The class is open
 * so subclasses such as VoucherSync can reuse these steps, and analytics calls pass straight to
 * firebaseManager.
 */
package app.itinerary4

import app.documents.DocumentItem
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.com.galsatia.components.database.dao.FileAssetDao.FileAssetType
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.common.Button

open class ItemSync(
    db: AppDatabase,
    private val firebaseManager: FirebaseManager
) {

    private val database = db

    fun fetchButtonsSingle(id: Long, type: String) = Single.fromCallable {
        database.buttonDao.getButtonsForOwner(id, type)
    }

    /**
     * Each stored button is paired with its first attachment asset, at one extra query per button.
     * filePath takes that asset's localPath and is null when the button has no attachment.
     */
    fun fetchButtonModelsSingle(id: Long, type: String) =
        fetchButtonsSingle(id, type).map { buttons ->
            buttons.map { button ->
                val fileAsset = findAttachment(button.id)
                DocumentItem(
                    id = button.id, label = button.label, segue = button.segue,
                    iconPath = button.iconPath, lastUpdate = button.lastUpdate,
                    filePath = fileAsset?.localPath, webpageUrl = button.webpageUrl,
                    ownerId = button.ownerId
                )
            }
        }

    /**
     * Uses the type string that insertButtonAttachment writes, so attachments created there are
     * found here.
     */
    private fun findAttachment(id: Long) =
        database.fileAssetDao.getFirstForButton(id, "BUTTON_ATTACHMENT_FILE")

    fun fetchAssetSingle(
        ownerId: Long, assetType: FileAssetType, contentType: String
    ) = Single.fromCallable { findAsset(ownerId, assetType, contentType) }

    fun findAsset(
        ownerId: Long, assetType: FileAssetType, contentType: String
    ) = database.fileAssetDao.getFirstLinked(ownerId, assetType, contentType)

    fun findAsset(id: Long): FileAsset = database.fileAssetDao.queryForId(id)

    fun fetchAssetSingleByPath(path: String) = Single.fromCallable {
        database.fileAssetDao.getByLocalPath(path)
    }

    /**
     * An unknown id is saved as new, and a known id with a different lastUpdate goes to
     * mergeButton. An unchanged button only gets its attachment URL refreshed. Example: stored
     * lastUpdate 5, response 5, an attachment with an empty localPath and a response fileUrl that
     * is set, so only that asset's URL is rewritten.
     */
    fun syncButton(buttonResponse: Button) {
        if (database.buttonDao.idExists(buttonResponse.id)) {
            val dbButton = database.buttonDao.queryForId(buttonResponse.id)
            if (buttonResponse.lastUpdate != dbButton.lastUpdate) mergeButton(dbButton, buttonResponse)
            else {
                val localAsset = findAttachment(buttonResponse.id)
                val fileUrl = buttonResponse.fileUrl
                if (localAsset != null && localAsset.localPath.isEmpty() && !fileUrl.isNullOrEmpty())
                    database.fileAssetDao.updateUrlById(localAsset.id, fileUrl)
            }
        } else saveButton(buttonResponse)
    }

    /**
     * The button row is written first, then an attachment asset is added whenever fileUrl is
     * non-null; the same instance is returned.
     */
    fun saveButton(button: Button): Button {
        database.buttonDao.create(button)
        button.fileUrl?.let { insertButtonAttachment(button.id, it) }
        return button
    }

    /**
     * Deletes each stored button whose id is absent from the response. For example, stored 1,2,3
     * against response 2,3 deletes 1.
     */
    fun deleteStaleButtons(
        dbButtons: List<Button>,
        buttonsResponse: List<Button>
    ) {
        dbButtons
            .filter { dbButton -> buttonsResponse.none { dbButton.id == it.id } }
            .forEach { database.buttonDao.deleteById(it.id) }
    }

    fun notifyItineraryChange(
        itineraryId: Int, userId: Int,
        label: (Itinerary) -> String,
        value: Long?
    ) {
        // Wrapping label in it?.let lets the callback receive a null Itinerary and return null
        // instead of calling label.
        firebaseManager.sendAnalyticsEvent(itineraryId, userId, { it?.let(label) }, value)
    }

    fun sendAnalyticsEvent(categoryRes: Int, actionRes: Int, label: (Itinerary) -> String? = { null }, value: Long? = null) =
        firebaseManager.sendAnalyticsEvent(categoryRes, actionRes, { it?.let(label) }, value)

    fun updateAsset(fileAsset: FileAsset) {
        database.fileAssetDao.update(fileAsset)
    }

    /**
     * The first two checks return early. A switch from web page to attachment links a new asset,
     * and a switch back deletes the first stored attachment. Otherwise a changed non-null fileUrl
     * is inserted or replaces the stored URL, and a fileUrl that became null leaves assets
     * untouched. Every path overwrites the row with the fresh button and returns the stored one.
     */
    private fun mergeButton(
        existing: Button,
        freshButton: Button
    ): Button {
        // Web page removed and an attachment added: link the new attachment
        if (!existing.webpageUrl.isNullOrEmpty() && freshButton.webpageUrl.isNullOrEmpty() &&
            existing.fileUrl.isNullOrEmpty() && !freshButton.fileUrl.isNullOrEmpty()
        ) {
            insertButtonAttachment(existing.id, freshButton.fileUrl)
            database.buttonDao.update(freshButton)
            return existing
        }
        // Web page added and the attachment removed: drop the stored attachment
        if (existing.webpageUrl.isNullOrEmpty() && !freshButton.webpageUrl.isNullOrEmpty() &&
            !existing.fileUrl.isNullOrEmpty() && freshButton.fileUrl.isNullOrEmpty()
        ) {
            database.fileAssetDao.deleteFirstForButton(freshButton.id)
            database.buttonDao.update(freshButton)
            return existing
        }

        // Replace attachmentURL with new
        if (existing.fileUrl != freshButton.fileUrl) freshButton.fileUrl?.let {
            if (findAttachment(freshButton.id) == null) insertButtonAttachment(freshButton.id, it)
            else database.fileAssetDao.replaceUrl(
                freshButton.id,
                it
            )
        }

        database.buttonDao.update(freshButton)

        return existing
    }

    /**
     * create comes before linkAttachment because the link reads fileAsset.id from the newly stored
     * asset.
     */
    private fun insertButtonAttachment(buttonId: Long, s3Path: String) {
        val fileAsset = FileAsset(url = s3Path, type = "BUTTON_ATTACHMENT_FILE")

        database.fileAssetDao.create(fileAsset)

        database.buttonDao.linkAttachment(buttonId, fileAsset.id)
    }

    /**
     * Picks the URL that matches the asset's type and stores it only when non-empty. For example,
     * a VIDEO asset takes video, and assets of any other type are left alone.
     */
    fun updateAssetPath(backgroundImage: String?, video: String?, fileAsset: FileAsset) {
        val s3Path = when (fileAsset.type) {
            "BACKGROUND_IMAGE" -> backgroundImage
            "VIDEO" -> video
            else -> null
        }
        if (!s3Path.isNullOrEmpty())
            database.fileAssetDao.updateUrlById(fileAsset.id, s3Path)
    }

}
