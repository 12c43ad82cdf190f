/*
 * Keeps the daily activities of an itinerary in the local AppDatabase in step with server
 * responses and reads them back for the screens. Each response becomes DailyActivity rows through
 * buildActivities and Button rows through buildButtons. createActivities inserts both.
 * updateActivities deletes stored entries missing from the response and syncs the rest, and
 * syncActivity compares lastUpdate to decide whether assets and the row are rewritten. An
 * activity's image and video URLs are stored as FileAsset rows linked to it, which toItem and the
 * asset getters read back. The Single methods work only when subscribed; the List methods run on
 * the caller's thread.
 */
package app.itinerary4

import app.itinerary2.DailyActivityItem
import app.storage.MapFilePaths
import galsatia.com.galsatia.components.database.dao.FileAssetDao.FileAssetType
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.network.model.activities.DailyActivitiesResponse
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.activities.DailyActivity
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.common.Button
import io.reactivex.Single
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import java.util.TimeZone

/**
 * Daily activities of an itinerary: keeps the stored activities, their image/video assets and
 * their "activity" buttons in line with the server, and serves them to the activity screens
 * (grouped by trip day, one activity with its flags, its attachments and linked assets).
 */
@javax.inject.Singleton
class DailyActivitiesRepository @javax.inject.Inject constructor(
    db: AppDatabase,
    private val fileUtils: MapFilePaths,
    firebaseManager: FirebaseManager
) : ItemSync(db, firebaseManager) {

    /**
     * The constructor parameter is also passed to ItemSync, and this property keeps it for this
     * class's own queries.
     */
    private val database = db

    /** Inserts every activity, its assets and buttons of a first download. */
    fun createActivities(list: List<DailyActivitiesResponse>, itineraryId: Long): Single<Unit> =
        Single.fromCallable {
            // Each activity row is created before its assets are linked to it, and all activities
            // before any buttons.
            buildActivities(list, itineraryId).forEach { insertActivity(it) }
            buildButtons(list).forEach { saveButton(it) }
        }

    /** Brings stored activities and buttons in line with a refreshed response. */
    fun updateActivities(list: List<DailyActivitiesResponse>, itineraryId: Long): Single<Unit> =
        Single.fromCallable {
            // Stored buttons of type OWNER_TYPE for the itinerary that are not in the fresh list
            // are removed first, and each fresh button is then synced.
            val buttons = buildButtons(list)
            deleteStaleButtons(database.buttonDao.findByItineraryAndType(itineraryId, OWNER_TYPE), buttons)
            buttons.forEach { syncButton(it) }

            // Stored activities whose id is missing from the response are deleted. Every activity
            // in the response then goes through syncActivity, which inserts new ids.
            val activities = buildActivities(list, itineraryId)
            database.dailyActivityDao.findByItinerary(itineraryId)
                .filter { old -> activities.none { it.id == old.id } }
                .forEach { database.dailyActivityDao.deleteActivity(it.id) }
            activities.forEach { syncActivity(it) }
        }

    /**
     * Activities per trip day: key 0 is the first day of the itinerary, each list holds the
     * activities running on that weekday. Without trip dates all activities form one page.
     */
    fun loadActivitiesByDay(itinerary: Itinerary): Single<HashMap<Int, List<DailyActivityItem>>> =
        Single.fromCallable {
            // Dates are epoch seconds, hence the multiplication by 1000 below.
            val activities = database.dailyActivityDao.findByItinerary(itinerary.id)
            val result = HashMap<Int, List<DailyActivityItem>>()
            val start = itinerary.startDate
            val end = itinerary.endDate
            if (start == null || end == null) {
                result[0] = activities.map { toItem(it, null) }
            } else {
                // A null time zone falls back to UTC, and Java maps an unknown zone id to GMT.
                val zone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(itinerary.timeZone ?: "UTC"))
                val firstDay = DateTime(start * 1000, zone).withTimeAtStartOfDay()
                val lastDay = DateTime(end * 1000, zone).withTimeAtStartOfDay()
                // For a trip starting on a Monday and ending the next Wednesday, daysBetween is 2,
                // so there are 3 pages with keys 0, 1 and 2. An end before the start still gives
                // one page.
                val days = maxOf(0, Days.daysBetween(firstDay.toLocalDate(), lastDay.toLocalDate()).days) + 1
                for (index in 0 until days) {
                    val day = firstDay.plusDays(index)
                    // Joda's dayOfWeek runs from 1 for Monday to 7 for Sunday. An activity appears
                    // on every page whose weekday it runs on.
                    result[index] = activities.filter { it.isActiveOn(day.dayOfWeek) }.map { toItem(it, day) }
                }
            }
            result
        }

    /** One activity with its image/video flags. */
    fun getActivityWithItinerary(activityId: Long): Single<DailyActivityItem> =
        database.dailyActivityDao.getByIdAsync(activityId).map { toItem(it, null) }

    /** The attachments (buttons) of an activity as documents. */
    fun getAttachments(ownerId: Long, ownerType: String) = fetchButtonModelsSingle(ownerId, ownerType)

    /** First asset of [contentType] linked to the owner; fails when there is none. */
    fun loadLinkedAsset(ownerId: Long, assetType: FileAssetType, contentType: String): Single<FileAsset> =
        Single.fromCallable { findAsset(ownerId, assetType, contentType) }

    /**
     * Passes the event on to ItemSync unchanged.
     */
    fun trackEvent(category: Int, action: Int, label: (Itinerary) -> String?, value: Long?) =
        sendAnalyticsEvent(category, action, label, value)

    /** Stored activity assets: the image and video of every activity of the itinerary. */
    fun getActivityAssets(itineraryId: Long): List<FileAsset> =
        database.dailyActivityDao.findByItinerary(itineraryId).flatMap {
            // The image and video assets of each activity, in activity order.
            database.dailyActivityDao.findFileAssets(it.id, "BACKGROUND_IMAGE", "VIDEO")
        }

    /** Activity assets plus the attachment files of the activities' buttons. */
    fun getAllActivityAssets(itineraryId: Long): List<FileAsset> =
        getActivityAssets(itineraryId) + database.dailyActivityDao.findByItinerary(itineraryId).flatMap { activity ->
            database.buttonDao.findByParentAndType(activity.id, OWNER_TYPE).flatMap {
                // Attachment files of each activity's OWNER_TYPE buttons, added after all image
                // and video assets.
                database.fileAssetDao.getAssetsForButton(it.id)
            }
        }

    fun getAsset(id: Long): FileAsset = database.fileAssetDao.queryForId(id)

    private fun toItem(activity: DailyActivity, day: DateTime?): DailyActivityItem {
        // The asset table is queried only when the activity has an image URL. With no stored
        // asset, hasImage is false and imagePath is empty.
        val image = activity.backgroundImage?.let {
            database.dailyActivityDao.findFileAssets(activity.id, "BACKGROUND_IMAGE").firstOrNull()
        }
        return DailyActivityItem(
            id = activity.id,
            title = activity.title,
            itineraryId = activity.itineraryId,
            description = activity.description,
            hasVideo = activity.video != null,
            hasImage = image != null,
            imagePath = image?.localPath ?: "",
            weekdaysRestriction = activity.weekdaysRestriction,
            day = day
        )
    }

    private fun insertActivity(activity: DailyActivity) {
        database.dailyActivityDao.create(activity)
        activity.backgroundImage?.let { insertActivityAsset(activity.id, it, "BACKGROUND_IMAGE") }
        activity.video?.let { insertActivityAsset(activity.id, it, "VIDEO") }
    }

    /** New ids are inserted; a changed lastUpdate replaces changed assets and the row. */
    private fun syncActivity(activity: DailyActivity) {
        val dao = database.dailyActivityDao
        if (!dao.idExists(activity.id)) {
            insertActivity(activity)
            return
        }
        val old = dao.queryForId(activity.id)
        // When lastUpdate is unchanged the row stays as it is, and only assets with an empty local
        // path are passed to updateAssetPath.
        if (old.lastUpdate == activity.lastUpdate) {
            dao.findFileAssets(activity.id, "BACKGROUND_IMAGE", "VIDEO")
                .filter { it.localPath.isEmpty() }
                .forEach { updateAssetPath(activity.backgroundImage, activity.video, it) }
            return
        }
        // A changed or removed URL drops the stored assets of that type. A new URL, if there is
        // one, is then stored and linked again.
        if (old.backgroundImage != activity.backgroundImage) {
            dao.deleteFileAssetsByType(activity.id, "BACKGROUND_IMAGE")
            activity.backgroundImage?.let { insertActivityAsset(activity.id, it, "BACKGROUND_IMAGE") }
        }
        if (old.video != activity.video) {
            dao.deleteFileAssetsByType(activity.id, "VIDEO")
            activity.video?.let { insertActivityAsset(activity.id, it, "VIDEO") }
        }
        // The row is written last, after its assets are brought in line.
        dao.update(activity)
    }

    /**
     * The asset is created before linkFileAsset is called with its id, so the link refers to a
     * stored row.
     */
    private fun insertActivityAsset(activityId: Long, url: String, type: String) {
        val asset = FileAsset(url = url, type = type)
        database.fileAssetDao.create(asset)
        database.dailyActivityDao.linkFileAsset(activityId, asset.id)
    }

    /**
     * position is the index in the response, so the stored order follows the server list.
     */
    private fun buildActivities(list: List<DailyActivitiesResponse>, itineraryId: Long) =
        list.mapIndexed { index, item ->
            DailyActivity(
                id = item.id, title = item.title, description = item.description,
                lastUpdate = item.lastUpdate,
                weekdaysRestriction = DailyActivity.Weekday.toMask(item.weekdaysRestriction),
                itineraryId = itineraryId, backgroundImage = item.backgroundImage,
                video = item.video, position = index
            )
        }

    /** One Button per menu entry whose id matches a button of the same activity. */
    private fun buildButtons(list: List<DailyActivitiesResponse>) = list
        .fold(ArrayList<Button>()) { buttons, activity ->
            activity.menu.forEach { menuItem ->
                activity.buttons.forEach { button ->
                    if (button.id == menuItem.menuItemId)
                        buttons.add(
                            Button(
                                id = menuItem.menuItemId!!,
                                label = menuItem.getLabel(),
                                segue = menuItem.getSegue(),
                                lastUpdate = button.lastUpdate,
                                iconPath = fileUtils.getPoiIconPath(menuItem.iconUrl),
                                fileUrl = button.attachment?.fileUrl(),
                                webpageUrl = button.attachment?.webpageUrl(),
                                type = OWNER_TYPE,
                                ownerId = activity.id
                            )
                        )
                }
            }
            // The same ArrayList is returned each time, so the fold adds to one list over all
            // activities.
            buttons
        }

    companion object {
        /**
         * Used both as the button type and as the owner type in button queries, so activity
         * buttons are kept apart from buttons of other owners.
         */
        const val OWNER_TYPE = "activity"
    }
}
