/*
 * Tracks, for one itinerary, a DownloadTask for each content type. The companion's factories build
 * the list in three starting states: finished except for chosen types, not started, or marked from
 * a server response. Tasks match by type alone, so each lookup, add and replace runs indexOf with
 * a fresh task of the wanted type as the probe. getOrCreateTask fills an empty list with all
 * twelve types before the lookup, and updateTask only replaces types that are already present.
 * Those two are synchronized on the instance, while addTaskOfType and upsertTask are not.
 */
package galsatia.pgs.com.galsatia.components.taskmanager.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Holds the itinerary id and its task list, both with Gson names so the whole object can be
 * written to and read from JSON.
 */
class DownloadItineraryTask(@field:SerializedName("itineraryId") val itineraryId: Long) : Serializable {

    /**
     * The methods here add a type only when it is absent, so they keep at most one task per type.
     * Only this class can swap the list itself, but callers can still change its contents and the
     * tasks in it.
     */
    @SerializedName("tasks")
    var tasks: ArrayList<DownloadTask>? = null
        private set

    init {
        // Capacity 12 matches the twelve types that addAllDownloadTypes adds.
        this.tasks = ArrayList(12)
    }

    fun addTaskOfType(downloadType: String) {
        // If the list is null, the !! below throws NullPointerException, which the catch turns
        // into a logged exception instead of a crash.
        try {
            val downloadTask = DownloadTask.Companion.create(downloadType)
            // The offline map task gets -1, the not-started code, and the progress setter also
            // resets isRunning to false.
            if (downloadType == "mapOffline") {
                downloadTask.progress = -1
            }
            // A type is added only if it is not yet present; an existing task of that type keeps
            // its state and the call does nothing.
            if (tasks!!.indexOf(downloadTask) == -1) {
                tasks!!.add(downloadTask)
                LogUtils.logDebugTag(tag, "[$itineraryId] added $downloadTask")
            }

        } catch (e: NullPointerException) {
            LogUtils.logThrowable(Exception("Could not create task for: $downloadType"))
        }

    }

    /**
     * Adds the twelve known types in this order; types already in the list are skipped, so calling
     * it twice still leaves twelve entries.
     */
    fun addAllDownloadTypes() {
        addTaskOfType("travel")
        addTaskOfType("brief")
        addTaskOfType("destination")
        addTaskOfType("mapAssets")
        addTaskOfType("journal")
        addTaskOfType("mapOffline")
        addTaskOfType("weather")
        addTaskOfType("inspiration")
        addTaskOfType("directory")
        addTaskOfType("vouchers")
        addTaskOfType("activities")
        addTaskOfType("flights")
    }

    /**
     * Replaces the task whose type matches, keeping its position, or appends it when the type is
     * new; unlike updateTask it is not synchronized and never throws for a new type.
     */
    fun upsertTask(downloadTask: DownloadTask) {
        val index = this.tasks!!.indexOf(downloadTask)
        if (index > -1) {
            this.tasks!![index] = downloadTask
            LogUtils.logDebugTag(tag, "[$itineraryId] updated $downloadTask")
        } else {
            this.tasks!!.add(downloadTask)
            LogUtils.logDebugTag(tag, "[$itineraryId] updated $downloadTask")
        }
    }

    /**
     * Returns the stored instance, so changes the caller makes to it show up in this list.
     * Example: on a new object, getOrCreateTask("weather") first adds all twelve types, then finds
     * weather and returns it with progress -1.
     */
    @Synchronized
    fun getOrCreateTask(downloadTaskType: String): DownloadTask {
        // Restores the list if it is null, since every method below dereferences it with !!.
        if (this.tasks == null) {
            this.tasks = ArrayList(12)
        }
        if (tasks!!.isEmpty()) {
            addAllDownloadTypes()
        }
        val downloadTask = DownloadTask.Companion.create(downloadTaskType)
        // A type outside the twelve is still missing after the fill, so it is appended and the new
        // task is returned.
        return if (tasks!!.indexOf(downloadTask) == -1) {
            upsertTask(downloadTask)
            LogUtils.logDebugTag(tag, "[$itineraryId] tried to create $downloadTask once again")
            downloadTask
        } else {
            tasks!![tasks!!.indexOf(downloadTask)]
        }
    }

    /**
     * Replaces a task already in the list by type, keeping its position; a type never added before
     * throws IllegalStateException.
     */
    @Synchronized
    fun updateTask(downloadTask: DownloadTask) {
        val i = tasks!!.indexOf(downloadTask)
        if (i > -1) {
            tasks!![i] = downloadTask
        } else {
            throw IllegalStateException("Task should created only inside this manager")
        }
    }

    override fun toString(): String {
        return "DownloadItineraryTask{" +
                "mItineraryId=" + itineraryId +
                ",tasks=" + tasks +
                '}'.toString()
    }

    companion object {

        /**
         * Log tag shared by every message in this class.
         */
        val tag = DownloadItineraryTask::class.java.simpleName

        /**
         * Builds all twelve tasks as finished (progress 100), except travel, destination and
         * mapOffline, which get -1 (not started) when their flag is false. Example: createFull(7,
         * true, false, true) gives destination -1 and the other eleven 100. Neither value marks a
         * task as running.
         */
        fun createFull(itineraryId:Long, destination:Boolean, travel:Boolean, mapOffline:Boolean) : DownloadItineraryTask {
            val itineraryTask = DownloadItineraryTask(itineraryId)

            val travelTask = DownloadTask.create("travel")
            travelTask.progress = if (travel) {
                100
            } else {
                -1
            }
            itineraryTask.upsertTask(travelTask)

            val destinationTask = DownloadTask.create("destination")
            destinationTask.progress = if (destination) {
                100
            } else {
                -1
            }
            itineraryTask.upsertTask(destinationTask)

            val inspirationTask = DownloadTask.create("inspiration")
            inspirationTask.progress = 100
            itineraryTask.upsertTask(inspirationTask)

            val dailiesTask = DownloadTask.create("brief")
            dailiesTask.progress = 100
            itineraryTask.upsertTask(dailiesTask)

            val journalTask = DownloadTask.create("journal")
            journalTask.progress = 100
            itineraryTask.upsertTask(journalTask)

            val mapTask = DownloadTask.create("mapAssets")
            mapTask.progress = 100
            itineraryTask.upsertTask(mapTask)

            val weatherTask = DownloadTask.create("weather")
            weatherTask.progress = 100
            itineraryTask.upsertTask(weatherTask)

            val mapOfflineTask = DownloadTask.create("mapOffline")
            mapOfflineTask.progress = if (mapOffline) {
                100
            } else {
                -1
            }
            itineraryTask.upsertTask(mapOfflineTask)

            val directoryTask = DownloadTask.create("directory")
            directoryTask.progress = 100
            itineraryTask.upsertTask(directoryTask)

            val vouchersTask = DownloadTask.create("vouchers")
            vouchersTask.progress = 100
            itineraryTask.upsertTask(vouchersTask)

            val activitiesTask = DownloadTask.create("activities")
            activitiesTask.progress = 100
            itineraryTask.upsertTask(activitiesTask)

            val flightTask = DownloadTask.create("flights")
            flightTask.progress = 100
            itineraryTask.upsertTask(flightTask)

            LogUtils.logDebugTag(tag, "created completed $itineraryTask")

            return itineraryTask
        }

        /**
         * Builds all twelve tasks in the not-started state, progress -1, with none of them waiting
         * for a first run.
         */
        fun createEmpty(itineraryId: Long): DownloadItineraryTask {
            val downloadItineraryTask = DownloadItineraryTask(itineraryId)
            downloadItineraryTask.upsertTask(DownloadTask.Companion.create("travel"))
            downloadItineraryTask.upsertTask(DownloadTask.Companion.create("inspiration"))
            downloadItineraryTask.upsertTask(DownloadTask.Companion.create("brief"))
            downloadItineraryTask.upsertTask(DownloadTask.Companion.create("destination"))
            downloadItineraryTask.upsertTask(DownloadTask.Companion.create("mapAssets"))
            downloadItineraryTask.upsertTask(DownloadTask.Companion.create("journal"))
            val offlineMapTask = DownloadTask.Companion.create("mapOffline")
            offlineMapTask.progress = -1
            downloadItineraryTask.upsertTask(offlineMapTask)
            downloadItineraryTask.upsertTask(DownloadTask.Companion.create("weather"))
            downloadItineraryTask.upsertTask(DownloadTask.Companion.create("directory"))
            downloadItineraryTask.upsertTask(DownloadTask.Companion.create("vouchers"))
            downloadItineraryTask.upsertTask(DownloadTask.Companion.create("activities"))
            downloadItineraryTask.upsertTask(DownloadTask.Companion.create("flights"))
            LogUtils.logDebugTag(tag, "created empty: $downloadItineraryTask")
            return downloadItineraryTask
        }

        /**
         * Builds all twelve tasks as not started and marks as waiting for a first run only those
         * with content to fetch. A null response id throws at the !! below.
         */
        fun createFromResponse(itineraryResponse: ItineraryResponse): DownloadItineraryTask {
            val downloadItineraryTask = DownloadItineraryTask(itineraryResponse.id!!)

            val travelTask = DownloadTask.Companion.create("travel")
            // Travel documents count only when the operator feature is off, and dailies only when
            // it is on. Example: with the feature on, two travel documents and three dailies,
            // brief is marked waiting and travel is not.
            if (!itineraryResponse.isOperatorUserFeatureSbi && !itineraryResponse.travelDocuments.isEmpty()) {
                travelTask.isWaitingForFirstRun = true
            }
            downloadItineraryTask.upsertTask(travelTask)

            val dailiesTask = DownloadTask.Companion.create("brief")
            if (itineraryResponse.isOperatorUserFeatureSbi && !itineraryResponse.dailies.isEmpty()) {
                dailiesTask.isWaitingForFirstRun = true
            }
            downloadItineraryTask.upsertTask(dailiesTask)

            val destinationTask = DownloadTask.Companion.create("destination")
            if (!itineraryResponse.destinationDocuments.isEmpty()) {
                destinationTask.isWaitingForFirstRun = true
            }
            downloadItineraryTask.upsertTask(destinationTask)

            val mapTask = DownloadTask.Companion.create("mapAssets")
            downloadItineraryTask.upsertTask(mapTask)

            val journalTask = DownloadTask.Companion.create("journal")
            downloadItineraryTask.upsertTask(journalTask)

            val mapOfflineTask = DownloadTask.Companion.create("mapOffline")
            // Set to -1 as in addTaskOfType and createEmpty; unlike travel, brief and destination,
            // this task is never marked waiting.
            mapOfflineTask.progress = -1
            downloadItineraryTask.upsertTask(mapOfflineTask)

            val weatherTask = DownloadTask.Companion.create("weather")
            downloadItineraryTask.upsertTask(weatherTask)

            val directoryTask = DownloadTask.Companion.create("directory")
            downloadItineraryTask.upsertTask(directoryTask)

            val vouchersTask = DownloadTask.Companion.create("vouchers")
            downloadItineraryTask.upsertTask(vouchersTask)

            val activityTask = DownloadTask.Companion.create("activities")
            downloadItineraryTask.upsertTask(activityTask)

            val flightTask = DownloadTask.Companion.create("flights")
            downloadItineraryTask.upsertTask(flightTask)

            val inspirationTask = DownloadTask.Companion.create("inspiration")
            downloadItineraryTask.upsertTask(inspirationTask)
            LogUtils.logDebugTag(tag, "created new $downloadItineraryTask")

            return downloadItineraryTask
        }


    }
}
