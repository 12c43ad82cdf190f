/*
 * Downloads a forecast for each location of one itinerary that is shown in weather and stores it
 * in the database, handling one intent at a time on the IntentService worker thread.
 * onHandleIntent reads the itinerary id and an optional foreground flag, and calls loadWeather
 * unless the task manager already marks the weather task as running. loadWeather reports a running
 * flag and progress through the task manager and saves each Forecast as JSON in a Weather row.
 * Only a full success records the update time and posts WeatherUpdatedEvent.
 */
package galsatia.pgs.com.galsatia.features.weather.service

import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent

import com.google.gson.Gson

import java.sql.SQLException

import javax.inject.Inject

import dagger.android.AndroidInjection

import org.greenrobot.eventbus.EventBus

import retrofit2.Response

import app.itinerary.ItineraryTaskManager
import app.notifications.scheduler.SystemNotificationHelper

import galsatia.pgs.com.galsatia.components.base.app.BaseApp
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.weather.WeatherForecast
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.network.retrofit.WeatherRequest
import galsatia.pgs.com.galsatia.features.weather.model.forecast.Forecast
import galsatia.pgs.com.galsatia.model.Weather
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/* This IntentService refreshes the weather of all locations of an itinerary. */

class WeatherService : IntentService("WeatherService") {

    /**
     * WeatherUpdatedEvent is posted on this default instance.
     */
    private val eventBus = EventBus.getDefault()

    @Inject
    internal lateinit var gsonWithNulls: Gson

    @Inject
    internal lateinit var db: AppDatabase

    @Inject
    internal lateinit var itineraryHolder: ItineraryHolder

    @Inject
    internal lateinit var api: WeatherRequest

    @Inject
    internal lateinit var downloadTaskManager: ItineraryTaskManager

    @Inject
    internal lateinit var systemNotificationHelper: SystemNotificationHelper

    @Inject
    internal lateinit var notificationManager: NotificationManager

    /**
     * Last itinerary handled, so that onDestroy and onTaskRemoved can clear its running flag.
     */
    private var itineraryId: Long = 0

    /**
     * Kept across intents, so an intent without FOREGROUND_KEY reuses the previous value.
     */
    private var foreground: Boolean = false

    init {
        // If the process dies mid-work, the intent is not redelivered and that refresh is lost.
        setIntentRedelivery(false)
    }

    override fun onCreate() {
        // Fills the @Inject fields, which every later method relies on.
        AndroidInjection.inject(this)
        super.onCreate()
        // the application is expected to be a BaseApp
        application as BaseApp
        LogUtils.logInfo(WeatherService::class.java, "created")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the running flag so a stopped service is not still reported as refreshing.
        setRunning(itineraryId, false)
        LogUtils.logInfo(WeatherService::class.java, "WeatherService destroyed")
        // Only tears down the notification if this instance went to the foreground.
        if (foreground) {
            stopForeground(true)
            notificationManager.cancel(WEATHER_NOTIFICATION_SERVICE_ID)
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        // When the app's task is removed, the running flag is cleared as in onDestroy.
        setRunning(itineraryId, false)
        LogUtils.logInfo(WeatherService::class.java, "WeatherService onTaskRemoved")
    }


    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            LogUtils.logWarning(WeatherService::class.java, "Service intent is null")
            return
        }

        foreground = intent.getBooleanExtra(FOREGROUND_KEY, foreground)
        if (foreground) {
            // Starts before the id is checked, so the notification appears even if the intent is
            // then rejected.
            startForegroundNotification()
        }
        // -1 stands for a missing extra.
        itineraryId = intent.getLongExtra(ITINERARY_ID, -1)
        if (itineraryId == -1L) {
            LogUtils.logThrowable(Exception("Correct itinerary id was not found"))
            return
        }
        LogUtils.logInfo(WeatherService::class.java, "WeatherService ItineraryId = $itineraryId")
        // If a task is already flagged running for this itinerary, the intent is dropped. A
        // missing or stopped task leads to a fresh load.
        val task = downloadTaskManager.findTask(itineraryId, TASK_WEATHER)
        if (task != null) {
            if (!task.isRunning) {
                loadWeather(itineraryId)
            }
        } else {
            loadWeather(itineraryId)
        }
    }

    private fun startForegroundNotification() {
        val notification = systemNotificationHelper.createForegroundNotification()
        startForeground(WEATHER_NOTIFICATION_SERVICE_ID, notification)
    }

    /**
     * Every exit clears the running flag again. Progress is -1 when there is nothing to load, and
     * otherwise climbs in equal steps.
     */
    fun loadWeather(itineraryId: Long) {
        setRunning(itineraryId, true)
        setProgress(itineraryId, 0)
        val itinerary = db.itineraryDao.queryForId(itineraryId)
        if (itinerary == null) {
            LogUtils.logThrowable(Exception("Itinerary does not exist"))
            setRunning(itineraryId, false)
            return
        }
        val locations = db.locationDao.findShownInWeather(itineraryId)
        val countLocations = locations.size
        if (countLocations == 0) {
            setProgress(itineraryId, -1)
            setRunning(itineraryId, false)
            return
        }
        // Integer division: 3 locations give a step of 33, so progress reads 33, 66, 99 and then
        // 100 after the loop. More than 100 locations give a step of 0.
        val progressUpdateStep: Int = 100 / countLocations
        var weatherError = false
        for (i in 0 until countLocations) {
            try {//make delay so that the requests are not all sent at once
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            val location = locations[i]
            try {
                val response: Response<WeatherForecast>
                // A missing latitude or longitude throws here and is handled by the catch below
                // like a failed request.
                response = api.getWeatherForecast(location.latitude!!, location.longitude!!).execute()
                // A non-success status or an empty body becomes a GalsatiaApiException carrying
                // the HTTP message and code.
                if (!response.isSuccessful || response.body() == null) {
                    throw GalsatiaApiException(response.message(), response.code())
                }
                val forecastAPI = response.body()
                val forecast = Forecast()
                forecast.fillFrom(forecastAPI!!)
                // The Forecast is stored as a JSON string inside the Weather row.
                val rawForecast = gsonWithNulls.toJson(forecast)
                val weather = Weather(rawForecast, location)
                weather.itinerary = itinerary
                weather.location = location
                db.weatherDao.saveWeather(weather, locations[i].id)
                val nextProgress = (i + 1) * progressUpdateStep
                if (nextProgress < 100) {//progress is 100 only if all is done
                    setProgress(itineraryId, nextProgress)
                }
            } catch (e: Exception) {
                LogUtils.logError(WeatherService::class.java, "Failed to load weather for $location")
                LogUtils.logThrowable(e)
                weatherError = true
                // Any failure, including a database error, stops the loop, so later locations are
                // never requested.
                break
            }

        }
        if (weatherError) {
            // After a failure, progress reaches 100 only if the stored weather rows already number
            // at least the location count. Otherwise progress stays at the last step, and no
            // update time or event is written.
            val quantity = db.weatherDao.countItemsForItinerary(itineraryId)
            if (quantity >= countLocations) {
                setProgress(itineraryId, 100)
            }
        } else {
            val timestamp = System.currentTimeMillis()
            try {
                // A failed date update is only logged, and the refresh still counts as complete.
                db.itineraryDao.updateWeatherUpdateDate(itineraryId, timestamp)
            } catch (e: SQLException) {
                LogUtils.logError(WeatherService::class.java, "updating date error")
                LogUtils.logThrowable(e)
            }

            setProgress(itineraryId, 100)
            notifyWeatherRefreshed(itineraryId)
            LogUtils.logInfo(WeatherService::class.java, "Refreshed $timestamp and reset holder")
        }
        setRunning(itineraryId, false)
    }


    //  sending notifications

    private fun notifyWeatherRefreshed(itineraryId: Long) {
        // The holder is cleared and the event posted only for the itinerary the holder currently
        // reports. Refreshes for other itineraries are just logged.
        if (itineraryHolder.orRestoreItineraryId == itineraryId) {
            itineraryHolder.clearIfMatches(itineraryId)
            eventBus.post(WeatherUpdatedEvent())
        } else {
            LogUtils.logInfo(WeatherService::class.java, "weather refreshed for itinerary that is not currently selected")
        }
    }

    //  task manager operations

    private fun setRunning(itineraryId: Long, isRunning: Boolean) {
        // The task manager keeps this flag per itinerary and task name, and onHandleIntent reads
        // it back through findTask.
        downloadTaskManager.updateTaskFlag(itineraryId, TASK_WEATHER, isRunning)
        LogUtils.logInfo(WeatherService::class.java, "[$itineraryId] weather running=$isRunning")
    }

    private fun setProgress(itineraryId: Long, progress: Int) {
        downloadTaskManager.updateTaskProgress(itineraryId, TASK_WEATHER, progress)
    }

    companion object {
        /**
         * The same id is used for startForeground and for the cancel in onDestroy.
         */
        private const val WEATHER_NOTIFICATION_SERVICE_ID = 99200
        /**
         * The task name under which this service's flag and progress are kept.
         */
        private const val TASK_WEATHER = "weather"
        /**
         * Intent extra keys read in onHandleIntent.
         */
        private const val FOREGROUND_KEY = "FOREGROUND_KEY"
        private const val ITINERARY_ID = "ITINERARY_ID"
    }

    /**
     * An event with no payload: subscribers only learn that the selected itinerary's weather
     * changed.
     */
    class WeatherUpdatedEvent
}
