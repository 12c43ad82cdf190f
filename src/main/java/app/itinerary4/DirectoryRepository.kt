/*
 * Stores itinerary directory trees received from the network in the local database and reads them
 * back as DirectoryItem views. Incoming DirectoryResponse trees are flattened into Directory rows,
 * with children placed before their parent, and their menu entries are turned into Button rows.
 * persistDirectories only creates rows, while addDirectories syncs: it deletes stored rows that
 * are absent from the new payload and upserts the rest, deciding by lastUpdate. Background image
 * and video URLs become FileAsset rows linked to their directory, and these are replaced whenever
 * the URL changes. Reads either query the DAOs directly, defer blocking work with
 * Single.fromCallable, or zip DAO Singles and set hasImage and hasVideo from the types of the
 * linked assets.
 */
package app.itinerary4

import javax.inject.Inject
import javax.inject.Singleton

import app.itinerary2.DirectoryItem
import app.storage.MapFilePaths
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.com.galsatia.components.database.dao.FileAssetDao
import galsatia.pgs.com.galsatia.components.network.model.directory.DirectoryResponse
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.common.Button
import galsatia.pgs.com.galsatia.model.directory.Directory

/**
 * One shared instance; the ItemSync base class receives the same db and firebaseManager.
 */
@Singleton
class DirectoryRepository @Inject constructor(
    db: AppDatabase,
    fileUtils: MapFilePaths,
    firebaseManager: FirebaseManager
): ItemSync(db, firebaseManager) {
    /**
     * Every DAO call in this class goes through this handle.
     */
    private val database3 = db
    /**
     * Used only by toButtons, to turn a menu icon id into a local icon path.
     */
    private val fileUtils: MapFilePaths = fileUtils


    /**
     * Persists the directory tree and related buttons into the database.
     * Only performs work when [list] is non-empty.
     */
    fun persistDirectories(list: List<DirectoryResponse>, itineraryId: Long, parentId: Long?) {
        // An empty list returns without touching the database. Unlike addDirectories, nothing
        // stored is compared or deleted; every flattened row is created.
        if (list.isNotEmpty()) {
            // Rows are created in flatten order, so a directory's descendants are inserted before
            // the directory itself.
            flattenDirectoryResponses(list, itineraryId, parentId).forEach(::insertDirectory)
            toButtons(list).forEach(::saveButton)
        }
    }

    /**
     * Inserts a single directory record and any associated file assets.
     */
    fun insertDirectory(directory: Directory): Directory {
        // The directory row is created first; the asset link rows below refer to directory.id.
        database3.directoryDao.create(directory)

        // A null URL creates no asset, and each non-null URL creates exactly one asset row of the
        // given type string.
        directory.backgroundImage?.also { path ->
            insertAsset(directory.id, path, "BACKGROUND_IMAGE")
        }
        directory.video?.also { path ->
            insertAsset(directory.id, path, "VIDEO")
        }

        return directory
    }

    /**
     * Adds an asset row and links it to the provided directory.
     */
    fun insertAsset(directoryId: Long, url: String, type: String) {
        val asset = FileAsset(url = url, type = type)
        database3.fileAssetDao.create(asset)
        // The link uses asset.id as it reads after create has run on the asset.
        database3.directoryDao.linkAsset(directoryId, asset.id)
    }

    /**
     * Inserts or updates a directory then synchronizes asset records.
     */
    fun upsertDirectory(directory: Directory) {
        // Stored rows are compared by lastUpdate only, so an equal timestamp leaves every other
        // field unchanged even if the incoming values differ.
        if (database3.directoryDao.idExists(directory.id)) {
            val dbDirectory = database3.directoryDao.queryForId(directory.id)
            if (directory.lastUpdate != dbDirectory.lastUpdate) {
                updateDirectory(dbDirectory, directory)
            } else {
                // When the timestamp is unchanged, only assets whose localPath is still empty are
                // passed on, each together with the incoming image and video URLs.
                database3.directoryDao.assetsOfDirectory(directory.id)
                    .filter { it.localPath.isEmpty() }
                    .forEach { asset ->
                        updateAssetPath(directory.backgroundImage, directory.video, asset)
                    }
            }
        } else {
            insertDirectory(directory)
        }
    }

    /**
     * Returns a deferred [Single] that runs [persistDirectories] when subscribed.
     */
    fun createDirectories(list: List<DirectoryResponse>, itineraryId: Long, parentId: Long?) = saveDirectoriesAsync(list, itineraryId, parentId)

    /**
     * Nothing runs until subscription, and each subscription repeats the persistence. A thrown
     * exception is delivered as onError, and the blocking database work runs on whichever
     * scheduler the caller subscribes on.
     */
    fun saveDirectoriesAsync(
        list: List<DirectoryResponse>,
        itineraryId: Long,
        parentId: Long?
    ): Single<Unit> = Single.fromCallable { persistDirectories(list, itineraryId, parentId) }

    /**
     * Removes file assets of the given type from a directory.
     */
    fun deleteAssetsOfType(directoryId: Long, type: String) {
        database3.directoryDao.deleteAssetsOfType(directoryId, type)
    }

    /**
     * Removes directories of [oldList] that are no longer present in [newList].
     */
    fun deleteMissingDirectories(oldList: List<Directory>, newList: List<Directory>) {
        // Only deletes rows and never inserts. Example: stored ids 1, 2, 3 and new ids 2, 3, 4
        // delete only 1. Every old row scans the whole new list.
        oldList
            .filter { old -> newList.none { it.id == old.id } }
            .forEach { missing ->
                database3.directoryDao.deleteDirectory(missing.id)
            }
    }

    /**
     * Returns directory search results for the given itinerary matching [criteria].
     */
    fun searchDirectories(
        itineraryId: Long,
        criteria: String
    ): Single<List<DirectoryItem>> =
        database3.directoryDao.searchByTitle(itineraryId, criteria)
            .map { directories -> directories.toDirectoryItems() }

    /**
     * Returns all file assets belonging to the itinerary, including directories and buttons.
     */
    fun getAllAssets(itineraryId: Long): List<FileAsset> {
        return getDirectoryAssets(itineraryId) + getButtonAssets(itineraryId)
    }

    /**
     * Converts a tree of [DirectoryResponse] objects into [Button]s.
     */
    fun toButtons(list: List<DirectoryResponse>): List<Button> {
        val buttons = mutableListOf<Button>()

        // Depth-first: the buttons of a directory's children are appended before the directory's
        // own buttons.
        list.forEach { directory ->
            if (directory.children.isNotEmpty()) {
                buttons.addAll(toButtons(directory.children))
            }

            // One Button is produced for every pair of a menu entry and a button with equal ids.
            // Example: menu ids 5 and 7 with button ids 7 and 9 yield one Button, id 7, owned by
            // this directory.
            directory.menu.forEach { menu ->
                directory.buttons.forEach { button ->
                    if (button.id == menu.id) {
                        // A null attachment leaves both fileUrl and webpageUrl null. Labels and
                        // icons come from the menu entry, while timestamps come from the button.
                        buttons.add(
                            Button(
                                id = menu.id!!,
                                label = menu.label,
                                segue = menu.segue,
                                iconPath = fileUtils.getPoiIconPath(menu.iconId),
                                lastUpdate = button.lastUpdate,
                                fileUrl = button.attachment?.url,
                                webpageUrl = button.attachment?.webpageUrl,
                                ownerId = directory.id
                            )
                        )
                    }
                }
            }
        }

        return buttons
    }

    /**
     * Flattens a directory tree into an ordered list, preserving levels and parents.
     */
    fun flattenDirectoryResponses(
        list: List<DirectoryResponse>,
        itineraryId: Long,
        parentId: Long? = null,
        level: Int = 0
    ): List<Directory> {
        val directories = mutableListOf<Directory>()

        // Post-order traversal. Example: root A with children B and C yields B, C, A, with B and C
        // getting level 2 and parent A, and A getting level 1 and the passed parentId.
        list.forEachIndexed { index, directory ->
            if (directory.children.isNotEmpty()) {
                directories += flattenDirectoryResponses(
                    list = directory.children,
                    itineraryId = itineraryId,
                    parentId = directory.id,
                    level = level + 1
                )
            }

            // The level is stored one deeper than the recursion depth, so top-level entries get 1.
            // The position is the index among siblings, so B gets 0 and C gets 1.
            directories += Directory(
                id = directory.id,
                title = directory.title,
                description = directory.description,
                lastUpdate = directory.lastUpdate,
                entryType = directory.entryType,
                itineraryId = itineraryId,
                level = level + 1,
                backgroundImage = directory.backgroundImage,
                video = directory.video,
                parentId = parentId,
                position = index
            )
        }

        return directories
    }

    /**
     * Retrieves all assets linked to the directories of the given itinerary.
     */
    fun getDirectoryAssets(itineraryId: Long): List<FileAsset> {
        val assets = mutableListOf<FileAsset>()
        // Issues one asset query per directory of the itinerary.
        database3.directoryDao.directoriesForItinerary(itineraryId).forEach { directory ->
            assets += database3.directoryDao.assetsOfDirectory(directory.id)
        }
        return assets
    }

    /**
     * Collects all background image assets for the itinerary, including button assets.
     */
    fun getItineraryAssets(itineraryId: Long) = getBackgroundAssets(itineraryId)

    /**
     * Directories contribute only BACKGROUND_IMAGE assets, while button assets are added whatever
     * their type.
     */
    fun getBackgroundAssets(itineraryId: Long): List<FileAsset> {
        val assets = mutableListOf<FileAsset>()
        database3.directoryDao.directoriesForItinerary(itineraryId).forEach { directory ->
            assets += database3.directoryDao.assetsOfDirectoryType(directory.id, "BACKGROUND_IMAGE")
        }
        return assets + getButtonAssets(itineraryId)
    }

    /**
     * Retrieves assets associated with buttons of the itinerary's directories.
     */
    fun getButtonAssets(itineraryId: Long): List<FileAsset> {
        val buttons = mutableListOf<Button>()
        // First collects the buttons linked to every directory under the "directory" owner type,
        // then queries the assets of each button separately.
        database3.directoryDao.directoriesForItinerary(itineraryId).forEach { directory ->
            buttons += database3.buttonDao.buttonsLinkedTo(directory.id, "directory")
        }

        val assets = mutableListOf<FileAsset>()
        buttons.forEach { button ->
            assets += database3.fileAssetDao.getAssetsForButton(button.id)
        }
        return assets
    }

    /**
     * Loads a directory with its children and flags whether it has image or video assets.
     */
    fun getItemWithChildren(itemId: Long): Single<DirectoryItem> =
        getItemWithChildrenSingle(itemId)
            .zipWith(
                database3.fileAssetDao.observeLinkedAssets(
                    itemId,
                    FileAssetDao.FileAssetType.DIRECTORY
                )
            ) { item, assets -> applyAssetFlags(item, assets) }

    /**
     * Deferred: the tree is loaded when the Single is subscribed, once per subscription.
     */
    fun getDirectoryTreeAsync(itineraryId: Long): Single<List<DirectoryItem>> =
        Single.fromCallable { loadDirectoryTree(itineraryId) }

    fun getAsset(id: Long): FileAsset = database3.fileAssetDao.queryForId(id)

    /**
     * Updates an existing directory entry while synchronizing file assets.
     */
    fun updateDirectory(dbDirectory: Directory, directory: Directory) {
        // Each asset type is replaced only when its URL changed. Example: a stored video with an
        // incoming null video deletes the VIDEO assets and adds none.
        if (dbDirectory.video != directory.video) {
            deleteAssetsOfType(directory.id, "VIDEO")
            directory.video?.also { url ->
                insertAsset(directory.id, url, "VIDEO")
            }
        }
        if (dbDirectory.backgroundImage != directory.backgroundImage) {
            deleteAssetsOfType(directory.id, "BACKGROUND_IMAGE")
            directory.backgroundImage?.also { url ->
                insertAsset(directory.id, url, "BACKGROUND_IMAGE")
            }
        }
        // The row itself is always updated, after both asset checks.
        database3.directoryDao.update(directory)
    }

    /**
     * The parent's children are loaded here, and attachChildren adds one more level, so the result
     * spans three levels in total.
     */
    fun getItemWithChildrenSingle(itemId: Long): Single<DirectoryItem> =
        database3.directoryDao.getByIdSingle(itemId)
            .zipWith(database3.directoryDao.getChildrenSingle(itemId)) { item, children ->
                attachChildren(item, children)
            }

    fun addDirectoriesAsync(list: List<DirectoryResponse>, itineraryId: Long): Single<Unit> =
        Single.fromCallable { addDirectories(list, itineraryId) }

    /**
     * Persists directories and buttons for the supplied itinerary, clearing stale rows first.
     */
    fun addDirectories(list: List<DirectoryResponse>, itineraryId: Long) {
        // An empty list leaves all stored buttons and directories untouched, so nothing is
        // deleted.
        if (list.isNotEmpty()) {
            val buttons = toButtons(list)
            val bList = database3.buttonDao.linkedButtons(itineraryId, "directory")
            // Buttons are synced before directories, and the stored buttons are compared against
            // those freshly built from the payload.
            deleteStaleButtons(bList, buttons)
            buttons.forEach { syncButton(it) }

            // No parentId is passed, so top-level rows get a null parent.
            val newList = flattenDirectoryResponses(list, itineraryId)
            // Stored rows are read before the upserts below, so deletion only considers rows that
            // existed before this call.
            deleteMissingDirectories(
                database3.directoryDao.directoriesForItinerary(itineraryId),
                newList
            )
            newList.forEach { upsertDirectory(it) }
        }
    }

    private fun List<Directory>.toDirectoryItems(): List<DirectoryItem> =
        map { it.toDirectoryItem() }

    private fun applyAssetFlags(
        item: DirectoryItem,
        assets: List<FileAsset>
    ): DirectoryItem = item.apply {
        // Mutates the zipped item in place and returns the same instance.
        hasImage = assets.any { it.type == "BACKGROUND_IMAGE" }
        hasVideo = assets.any { it.type == "VIDEO" }
    }

    /**
     * Each root directory carries one level of children, and only the roots get hasImage and
     * hasVideo set.
     */
    private fun loadDirectoryTree(itineraryId: Long): List<DirectoryItem> =
        database3.directoryDao.rootDirectories(itineraryId).map { directory ->
            directory.toDirectoryItem().apply {
                children += database3.directoryDao.childDirectories(directory.id)
                    .map { child -> child.toDirectoryItem() }

                // Here id refers to the DirectoryItem, which the mapper copies from directory.id.
                val assets = database3.fileAssetDao.getAssetsLinkedTo(
                    id,
                    FileAssetDao.FileAssetType.DIRECTORY
                )
                hasImage = assets.any { it.type == "BACKGROUND_IMAGE" }
                hasVideo = assets.any { it.type == "VIDEO" }
            }
        }

    private fun attachChildren(parent: Directory, children: List<Directory>): DirectoryItem =
        parent.toDirectoryItem().apply {
            this.children += children.map { child ->
                child.toDirectoryItem().apply {
                    // Grandchildren are added without their own children, so the depth stops here.
                    this.children += database3.directoryDao.childDirectories(child.id)
                        .map { grand -> grand.toDirectoryItem() }
                }
            }
        }
}
