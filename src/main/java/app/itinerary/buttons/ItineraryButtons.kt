/*
 * Keeps bottom menu button states in step with the per-section download tasks of an itinerary.
 * applyMenuDownloads takes named subtasks from the holder's download task, finds the matching
 * ButtonItem in the adapter and maps each task's progress to a ButtonState, with separate rules
 * for the map button. It changes button states in place and ends by notifying the adapter. The
 * MenuType decides which section buttons are touched, while the journal, map, weather and flights
 * buttons are updated for every menu type.
 */
package app.itinerary.buttons

import app.adapters.BottomMenuAdapter
import app.itinerary.ItineraryTaskManager
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadTask
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

object ItineraryButtons {

fun update(itineraryHolder: ItineraryHolder, downloadTaskManager: ItineraryTaskManager, menuType: MenuType, adapter: BottomMenuAdapter) =
    applyMenuDownloads(itineraryHolder, downloadTaskManager, menuType, adapter)

fun applyMenuDownloads(itineraryHolder: ItineraryHolder,
                       downloadTaskManager: ItineraryTaskManager,
                       menuType: MenuType,
                       adapter: BottomMenuAdapter) {
    val downloadTask = itineraryHolder.downloadTask
    // Without a download task the method logs and returns before notifying the adapter, so all
    // buttons keep their previous states.
    if (downloadTask == null) {
        LogUtils.logThrowable(Exception("no DownloadItineraryTask"))
        return
    }
    when (menuType) {
        MenuType.MAIN -> {
            // The summary, gallery and daily buttons all share the brief task's progress.
            val briefTask = downloadTask.getOrCreateTask("brief")
            findButton(adapter, ButtonType.SUMMARY)?.let { button ->
                applyDownloadState(briefTask, button)
            }
            findButton(adapter, ButtonType.GALLERY)?.let { button ->
                applyDownloadState(briefTask, button)
            }
            findButton(adapter, ButtonType.DAILY)?.let  { button ->
                applyDownloadState(briefTask, button)
            }
            downloadTask.getOrCreateTask("travel").also { task ->
                findButton(adapter, ButtonType.TRAVEL)?.let { button ->
                    applyDownloadState(task, button)
                }

            }
            downloadTask.getOrCreateTask("destination").also { task ->
                findButton(adapter, ButtonType.DESTINATION)?.let { button ->
                    applyDownloadState(task, button)
                }
            }
            downloadTask.getOrCreateTask("inspiration").also { task ->
                findButton(adapter, ButtonType.INSPIRATION)?.let { button ->
                    applyDownloadState(task, button)
                }
            }
            downloadTask.getOrCreateTask("directory").also { task ->
                findButton(adapter, ButtonType.DIRECTORY)?.let { button ->
                    applyDownloadState(task, button)
                }
            }
            downloadTask.getOrCreateTask("vouchers").also { task ->
                findButton(adapter, ButtonType.VOUCHERS)?.let { button ->
                    applyDownloadState(task, button)
                }
            }
            downloadTask.getOrCreateTask("activities").also { task ->
                findButton(adapter, ButtonType.ACTIVITIES)?.let { button ->
                    applyDownloadState(task, button)
                }
            }
        }
        MenuType.DAILY -> {
            downloadTask.getOrCreateTask("brief").also { task ->
                findButton(adapter, ButtonType.ACCOMMODATION)?.let { button ->
                    applyDownloadState(task, button)
                }
                // Unlike findButton, which stops at the first match, this updates every daily
                // documents button in the list.
                val buttons: List<ButtonItem> = adapter
                    .items.filterIsInstance<ButtonItem>()
                    .filter { it.buttonType == ButtonType.DAILY_DOCUMENTS }
                buttons.forEach { button ->
                    applyDownloadState(task, button)
                }
            }
        }
        MenuType.DIRECTORY -> {
            downloadTask.getOrCreateTask("directory").also { task ->
                findButton(adapter, ButtonType.DIRECTORY_ATTACHMENT)?.let { button ->
                    applyDownloadState(task, button)
                }

            }
        }
        MenuType.VOUCHERS -> {
            downloadTask.getOrCreateTask("vouchers").also { task ->
                findButton(adapter, ButtonType.VOUCHER_ATTACHMENT)?.let { button ->
                    applyDownloadState(task, button)
                }

            }
        }
        MenuType.ACTIVITIES -> {
            downloadTask.getOrCreateTask("activities").also { task ->
                findButton(adapter, ButtonType.ACTIVITY_ATTACHMENT)?.let { button ->
                    applyDownloadState(task, button)
                }

            }
        }
        else -> {

        }
    }
    downloadTask.getOrCreateTask("journal").also { task ->
        findButton(adapter, ButtonType.POSTS)?.let { button ->
            applyDownloadState(task, button)
        }
    }
    // The map button is set twice, first from mapOffline and then from mapAssets, and the second
    // call wins wherever it assigns a state: with mapAssets at 40, the button ends as
    // InProgress(40) whatever mapOffline gave.
    downloadTask.getOrCreateTask("mapOffline").also { task ->
        findButton(adapter, ButtonType.MAP)?.let { button ->
            applyMapOfflineState(itineraryHolder, downloadTaskManager, task, button)
        }
    }
    downloadTask.getOrCreateTask("mapAssets").also { task ->
        findButton(adapter, ButtonType.MAP)?.let { button ->
            applyMapProgressState(itineraryHolder, downloadTaskManager, task.progress, button)
        }
    }
    downloadTask.getOrCreateTask("weather").also { task ->
        findButton(adapter, ButtonType.WEATHER)?.let { button ->
            applyDownloadState(task, button)
        }
    }
    downloadTask.getOrCreateTask("flights").also { task ->
        findButton(adapter, ButtonType.FLIGHTS)?.let { button ->
            applyDownloadState(task, button)
        }
    }
    // States are changed on the items in place, so the list only redraws them after this call.
    adapter.notifyDataSetChanged()
}

/**
 * Returns the first ButtonItem of the given type, or null when the menu has none; callers then
 * skip that button.
 */
fun findButton(adapter: BottomMenuAdapter,
               buttonType : ButtonType) : ButtonItem? =
    adapter
        .items
        .filterIsInstance<ButtonItem>()
        .find { it.buttonType == buttonType }


fun applyMapProgressState(itineraryHolder: ItineraryHolder,
                          downloadTaskManager: ItineraryTaskManager,
                          progress : Int,
                          button: ButtonItem) {
    // Values from -4 to -2 reset the button to Idle. At -1 or 100 it becomes Completed only when
    // the mapOffline task is found and is complete or not started, and otherwise keeps its state.
    // Any other value, such as 30, gives InProgress(30).
    when(progress) {
        -4,
        -3,
        -2 -> button.state = ButtonState.Idle
        -1,
        100 -> {
            val itineraryId = itineraryHolder.orRestoreItineraryId
            val mapOfflineTask = downloadTaskManager.findTask(itineraryId, "mapOffline")
            mapOfflineTask?.let { task ->
                if ((task.isComplete || task.isNotStarted)) {
                    button.state = ButtonState.Completed
                }
            }
        }
        else -> button.state = ButtonState.InProgress(progress)
    }
}

fun applyMapOfflineState(itineraryHolder: ItineraryHolder,
                         downloadTaskManager: ItineraryTaskManager,
                         mapOfflineTask: DownloadTask,
                         button: ButtonItem) {
    val progress = mapOfflineTask.progress

    val mapAssetsTask = downloadTaskManager
            .findTask(itineraryHolder.orRestoreItineraryId, "mapAssets")

    when(progress) {
        -4,
        -3,
        -2,
        -1,
        100 -> {
        // At -4 to -1 or 100 the button stays unchanged while the mapAssets task is in progress,
        // and becomes Completed otherwise, including when no mapAssets task is found; any other
        // offline progress makes it Unavailable.
        if (mapAssetsTask != null && mapAssetsTask.isInProgress) { }
        else
            button.state = ButtonState.Completed
        }
        else -> {
            button.state = ButtonState.Unavailable
        }
    }
}

fun applyDownloadState(task: DownloadTask,
                       button: ButtonItem) {
    // At -4 to -2 the daily-related types listed here count as Completed and all others as Idle,
    // so SUMMARY shows Completed and WEATHER shows Idle; 100 is always Completed.
    val state = when(task.progress) {
        -4,
        -3,
        -2 ->
            if (button.buttonType in arrayOf(ButtonType.DAILY,
                            ButtonType.SUMMARY, ButtonType.ACCOMMODATION, ButtonType.DAILY_DOCUMENTS))
                ButtonState.Completed
            else ButtonState.Idle
        -1 -> if (task.isRunning)
                ButtonState.InProgress(task.progress) else ButtonState.Completed
        100 -> ButtonState.Completed
        else -> if (task.isRunning || task.isWaitingForFirstRun)
                    ButtonState.InProgress(task.progress) else ButtonState.Idle
    }
    button.state = state
}
}
