/*
 * Keeps one DownloadItineraryTask per itinerary in memory, loads it from SharedPreferences when
 * constructed and writes the whole list back after every change. Download code reports progress,
 * running flags or errors by itinerary id and task type. Each change updates the matching
 * DownloadTask, sends a local "ACTION_PROGRESS" broadcast with the itinerary id, and may post a
 * DownloadErrorEvent on EventBus. Screens listen through ItineraryProgressReceiver and the
 * companion's filter. Every itinerary-changing method is synchronized on this singleton, and an
 * itinerary must be added with upsertItinerary, resetItineraryTask or updateFromResponse before
 * its progress can be recorded.
 */
package app.itinerary

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import app.di.PreferenceNames
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.components.services.downloaders.events.DownloadErrorEvent
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadItineraryTask
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadTask
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Controller class that helps to manage download tasks for each itinerary
 * */
@Singleton
class ItineraryTaskManager @Inject constructor(

        @Named(PreferenceNames.DOWNLOAD_TASKS) private val preferences: SharedPreferences,
        private val gson: Gson,
        private val broadcastManager: LocalBroadcastManager
) {

    private val itineraryTasks: ArrayList<DownloadItineraryTask>

    /**
     * The list must exist before restoreTasks appends the saved entries to it.
     */
    init {
        itineraryTasks = ArrayList()
        restoreTasks()
    }

    /**
     * Runs onDownloadFinished for every progress broadcast whose id matches the subclass's id, not
     * only when a download ends. A broadcast without the extra reads as -1.
     */
    abstract class ItineraryProgressReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (getItineraryId(intent) == getItineraryId()) {
                onDownloadFinished()
            }
        }

        abstract fun onDownloadFinished()

        abstract fun getItineraryId(): Long
    }

    /**
     * The broadcast is always sent. The error event is raised only for a failed task whose caller
     * did not suppress it.
     */
    fun notifyTaskProgress(task: DownloadTask, itineraryId: Long, suppressError: Boolean) {

        // fire action progress broadcast
        val progressIntent = Intent("ACTION_PROGRESS")
        progressIntent.putExtra("EXTRA_ITINERARY_ID", itineraryId)
        broadcastManager.sendBroadcast(progressIntent)

        // log
        LogUtils.logDebug(ItineraryTaskManager::class.java, "DIT#$itineraryId ${task.toString()}")

        // fire error event
        if (task.isFailed && !suppressError) {
            // Maps task state to an error kind: paused becomes OUT_OF_MEMORY, cancelled becomes
            // NETWORK, and anything else becomes GENERAL.
            val event = when {
                task.isPaused -> DownloadErrorEvent(DownloadErrorEvent.ErrorType.OUT_OF_MEMORY, task.type, task.error?.message)
                task.isCancelled -> DownloadErrorEvent(DownloadErrorEvent.ErrorType.NETWORK, task.type, task.error?.message)
                else -> DownloadErrorEvent(DownloadErrorEvent.ErrorType.GENERAL, task.type, task.error?.message)
            }
            EventBus.getDefault().post(event)
            LogUtils.logDownloadErrorToFabric(event)
        }
    }

    /**
     * A progress of -1 is not below -1, so updateTaskProgress stores it as given rather than
     * treating it as a failure.
     */
    fun reportError(itineraryId: Long, taskType: String) {
        updateTaskProgress(itineraryId, taskType, -1)
    }

    @Synchronized
    fun findItineraryTask(itineraryId: Long): DownloadItineraryTask? {
        // Linear scan that returns the first entry with this id, or null.
        for (task: DownloadItineraryTask in itineraryTasks) {
            if (itineraryId == task.itineraryId) {
                return task
            }
        }
        return null
    }

    @Synchronized
    fun findTask(itineraryId: Long, taskType: String): DownloadTask? {
        val itineraryTask = findItineraryTask(itineraryId)
        if (itineraryTask != null) {
            // Returns null only when the itinerary is unknown. Otherwise the task for that type
            // comes from getOrCreateTask.
            return itineraryTask.getOrCreateTask(taskType)
        }
        return null
    }

    /**
     * Hands out the backing list itself, not a copy.
     */
    fun getItineraryTasks(): ArrayList<DownloadItineraryTask> {
        return itineraryTasks
    }

    fun restoreTasks() {
        val taskListSerialized = preferences.getString("serialized_task_list_key", null)
        // With no saved value the list stays as it is.
        if (taskListSerialized != null) {
            val type = object : TypeToken<ArrayList<DownloadItineraryTask>>() {}.type
            itineraryTasks.addAll(gson.fromJson<ArrayList<DownloadItineraryTask>>(taskListSerialized, type))
            LogUtils.logDebug(ItineraryTaskManager::class.java, "initialized with $taskListSerialized")
        }
    }

    fun reportProgressReset(itineraryId: Long, taskType: String) {
        updateTaskProgress(itineraryId, taskType, 0)
    }

    /**
     * Overwrites the single preference key with the entire list. apply() writes to disk
     * asynchronously.
     */
    fun saveTasks() {
        val serializedArray = gson.toJson(itineraryTasks)
        if (serializedArray != null) {
            preferences.edit().putString("serialized_task_list_key", serializedArray).apply()
        }
    }

    @Synchronized
    fun resetItineraryTask(itineraryId: Long) {
        val itineraryTask = findItineraryTask(itineraryId)
        if (itineraryTask == null) {
            itineraryTasks.add(DownloadItineraryTask.createEmpty(itineraryId))
        } else {
            // Replaces the entry at its existing index, so list order is kept.
            itineraryTasks[itineraryTasks.indexOf(itineraryTask)] = DownloadItineraryTask.createEmpty(itineraryId)
        }
        saveTasks()
    }

    @SuppressLint("Range")
    @Synchronized
    fun updateTaskProgress(itineraryId: Long, taskType: String, progress: Int, error: Throwable? = null) {

        val itineraryTask = findItineraryTask(itineraryId)

        // Progress for an itinerary that was never added is logged and dropped.
        if (itineraryTask == null) {
            LogUtils.logThrowable(Exception("itineraryTask does not exist"))
            return
        } else {
            val task = itineraryTask.getOrCreateTask(taskType)
            // The error is stored before the equality check, so it is kept even when progress has
            // not changed.
            if (error != null) {
                task.error = error
            }
            // An unchanged value returns early, with no broadcast and no save.
            if (task.progress == progress) {
                return
            }

            //set completed flag
            if (taskType == "mapOffline" && progress == 100){
                task.isDownloadCompletedAtLeastOnce = true
            }

            when (taskType) {
                "destination", "journal", "travel", "mapAssets", "weather" -> {
                    // For these types any progress below -1 means the load failed and is treated
                    // as done. For example, "journal" with -2 sets the completed flag, posts one
                    // GENERAL error and stores 100. Because 100 is stored, a later -2 passes the
                    // equality check again. The flag is already set by then, so no second event is
                    // posted, but the failure is logged and saved again.
                    if (!task.isDownloadCompletedAtLeastOnce && (progress < -1 || progress == 100)) {
                        task.isDownloadCompletedAtLeastOnce = true

                        if (progress < -1 && taskType != "weather") {
                            EventBus.getDefault().post(DownloadErrorEvent(DownloadErrorEvent.ErrorType.GENERAL, taskType, error?.message))
                        }
                    }

                    //mark for done, if loading of any resources failed
                    if (progress < -1) {
                        task.progress = 100
                    } else {
                        task.progress = progress
                    }
                }
                else -> task.progress = progress
            }

            //log error
            if (progress < -1) {
                LogUtils.logDownloadErrorToFabric(DownloadErrorEvent(DownloadErrorEvent.ErrorType.GENERAL, taskType, error?.message))
            }

            itineraryTask.updateTask(task)
            // Error events are suppressed while the task is still in progress.
            notifyTaskProgress(task, itineraryId, task.isInProgress)
            saveTasks()
        }
    }

    @Synchronized
    fun updateTaskFlag(itineraryId: Long, taskType: String, running: Boolean) {

        val itineraryTask = findItineraryTask(itineraryId)

        if (itineraryTask != null) {
            val task = itineraryTask.getOrCreateTask(taskType)
            // Passing running as suppressError means failure events can fire only when a task is
            // marked stopped.
            task.isRunning = running
            itineraryTask.updateTask(task)
            notifyTaskProgress(task, itineraryId, running)
            saveTasks()
        } else {
            LogUtils.logThrowable(Exception("itineraryTask does not exist"))
        }

    }

    @Synchronized
    fun upsertItinerary(itineraryId: Long, requiresReparation: Boolean, hasFlightTasks: Boolean, updatingItinerary: Boolean) {
        val itineraryTask = findItineraryTask(itineraryId)
        if (itineraryTask == null) {
            // Replaces any existing entry wholesale, which discards the progress of its earlier
            // tasks.
            itineraryTasks.add(DownloadItineraryTask.createFull(itineraryId, requiresReparation, hasFlightTasks, updatingItinerary))
        } else {
            itineraryTasks[itineraryTasks.indexOf(itineraryTask)] = DownloadItineraryTask.createFull(itineraryId, requiresReparation, hasFlightTasks, updatingItinerary)
        }
        saveTasks()
    }

    @Synchronized
    fun updateFromResponse(itineraryResponse: ItineraryResponse) {
        // Throws if the response has no id or the rebuilt entry has no task list.
        var itineraryTask = findItineraryTask(itineraryResponse.id!!)
        if (itineraryTask == null) {
            itineraryTask = DownloadItineraryTask.createFromResponse(itineraryResponse)
            itineraryTasks.add(itineraryTask)
        } else {
            val newTask = DownloadItineraryTask.createFromResponse(itineraryResponse)
            itineraryTasks[itineraryTasks.indexOf(itineraryTask)] = newTask
            itineraryTask = newTask
        }

        val tasks = itineraryTask.tasks!!

        // Broadcasts every rebuilt task so listeners refresh, raising errors only for tasks not in
        // progress.
        for (task in tasks) {
            notifyTaskProgress(task, itineraryResponse.id!!, task.isInProgress)
        }

        saveTasks()
    }

    companion object ProgressIntents {
        /**
         * One shared instance. createIntentFilter returns a new filter on each call.
         */
        val progressFilter = IntentFilter("ACTION_PROGRESS")

        fun createIntentFilter() = IntentFilter("ACTION_PROGRESS")

        /**
         * Returns -1 when the extra is absent.
         */
        fun getItineraryId(intent: Intent): Long {
            return intent.getLongExtra("EXTRA_ITINERARY_ID", -1)
        }
    }

}
