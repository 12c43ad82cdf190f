/*
 * Sets up the process-wide state for the app when Android creates it, and then exposes it through
 * a static `instance`. `onCreate` runs a fixed sequence: Dagger injection via `super.onCreate()`,
 * library and module initializers, Mapbox with a build-dependent token, notification channels on
 * API 26+, the `onAppReady` hook, the global RxJava error handler and an onboarding-prefs update.
 * Other code reads and sets plain state flags here (active, ready) and a volatile database-upgrade
 * flag. The database helper toggles that flag through `onDatabaseUpgrade`, which also sends a
 * local broadcast so screens can react.
 */
package app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi
import app.cloud.CloudServices
import app.cloud.initialize
import app.config.BuildEnvironment
import app.di.AppComponent
import app.di.DaggerAppComponent
import app.itinerary3.ModuleInitializer
import app.setup.LibraryInitializer
import com.appex.oliverstravels.R
import com.j256.ormlite.field.DataPersisterManager
import com.mapbox.mapboxsdk.Mapbox
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import javax.inject.Inject
import network.NetworkMonitor
import galsatia.pgs.com.galsatia.features.settings.prefs.DefaultSharedPreferencesManager
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

open class GalsatiaApplication : DaggerApplication() {

    @Inject
    lateinit var notificationManager: NotificationManager

    @Inject
    lateinit var sharedPrefs: DefaultSharedPreferencesManager

    /**
     * Built during construction, with `this` passed in before `onCreate` runs.
     * `applicationInjector` hands back this same component, so injection and any other users of
     * `appComponent` share one object graph.
     */
    val appComponent: AppComponent = DaggerAppComponent.builder().application(this).build()

    open fun onAppReady() { /* Can be overridden, does nothing by default*/ }
    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        return appComponent
    }

    /**
     * Only `activate`/`deactivate` change this, so other code can read it but not set it directly.
     * It is not volatile, so it is meant to be used from one thread.
     */
    var isActive = false
        private set

    val isReady
        get() = ready

    private var ready = false

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    fun activate() {
        isActive = true
    }

    fun deactivate() {
        isActive = false
    }

    /**
     * Volatile because the upgrade runs on the database thread while UI code polls
     * `isUpgradingDatabase()`.
     */
    @Volatile
    private var databaseUpgrading = false

    /** True while the ORM database runs a schema upgrade (StartActivity shows a wait dialog). */
    fun isUpgradingDatabase(): Boolean = databaseUpgrading

    /**
     * Called by the database helper around a schema upgrade: sets the flag and sends the local
     * broadcasts "dbUpgradeStartIntent" / "dbUpgradeEndIntent" (the end one with "itineraryId").
     */
    fun onDatabaseUpgrade(started: Boolean, itineraryId: Long = -1L) {
        // The flag is set before the broadcast goes out, so a receiver that checks
        // `isUpgradingDatabase()` already sees the new value. Both the start and end intents carry
        // "itineraryId", and it is -1 when the caller omits it.
        databaseUpgrading = started
        val action = if (started) "dbUpgradeStartIntent" else "dbUpgradeEndIntent"
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
            .sendBroadcast(android.content.Intent(action).putExtra("itineraryId", itineraryId))
    }

    /**
     * Groups are registered first so that every channel created below can name an existing group.
     * Re-running this on each launch re-registers the same ids. For a channel that already exists,
     * Android keeps the user's importance and settings, so changing the importance here does not
     * affect existing installs.
     */
    @RequiresApi(26)
    fun createNotificationChannels() {
        //Group Setup
        val standardNotGroupId = getString(R.string.standard_notification_group_id)
        val standardNotGroupName = getString(R.string.standard_notification_group_name)
        val standardNotGroup = NotificationChannelGroup(standardNotGroupId, standardNotGroupName)
        val refreshingNotGroupId = getString(R.string.refreshing_notification_group_id)
        val refreshingNotGroupName = getString(R.string.refreshing_notification_group_name)
        val refreshingNotGroup = NotificationChannelGroup(refreshingNotGroupId, refreshingNotGroupName)
        notificationManager.createNotificationChannelGroup(standardNotGroup)
        notificationManager.createNotificationChannelGroup(refreshingNotGroup)

        //Channel Setup
        createStandardChannel(notificationManager,
                getString(R.string.flights_data_notification_channel_id),
                getString(R.string.flights_data_notification_channel_name)
        )
        // Six high-importance "standard" channels are created in total, followed by three
        // low-importance "refresh" channels.
        createStandardChannel(notificationManager,
                getString(R.string.gps_notification_channel_id),
                getString(R.string.gps_notification_channel_name)
        )
        createStandardChannel(notificationManager,
                getString(R.string.timed_notification_channel_id),
                getString(R.string.timed_notification_channel_name)
        )
        createStandardChannel(notificationManager,
                getString(R.string.inspiration_notification_channel_id),
                getString(R.string.inspiration_notification_channel_name)
        )
        createStandardChannel(notificationManager,
                getString(R.string.other_notification_channel_id),
                getString(R.string.other_notification_channel_name)
        )
        createStandardChannel(notificationManager,
                getString(R.string.messaging_notification_channel_id),
                getString(R.string.messaging_notification_channel_name)
        )
        createRefreshChannel(notificationManager,
                getString(R.string.flights_refresh_notification_channel_id),
                getString(R.string.flights_refresh_notification_channel_name)
        )
        createRefreshChannel(notificationManager,
                getString(R.string.maps_download_notification_channel_id),
                getString(R.string.maps_download_notification_channel_name)
        )
        createRefreshChannel(notificationManager,
                getString(R.string.app_data_refresh_notification_channel_id),
                getString(R.string.app_data_refresh_notification_channel_name)
        )
    }

    /**
     * Quiet channel for progress notifications: it uses low importance and has no lights,
     * vibration or badge. Its content is hidden on the lock screen.
     */
    @RequiresApi(26)
    fun createRefreshChannel(manager: NotificationManager, channelId: String, channelName: String) {

        val channel = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW).apply {
            enableLights(false)
            enableVibration(false)
            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            group = getString(R.string.refreshing_notification_group_id)
            setShowBadge(false)
        }
        manager.createNotificationChannel(channel)
    }

    /**
     * Alerting channel: it uses high importance, vibration, lights in the accent colour and a
     * badge, and its content is private on the lock screen.
     */
    @RequiresApi(26)
    fun createStandardChannel(manager: NotificationManager, channelId: String, channelName: String) {

        val channel = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH).apply {
            enableLights(true)
            enableVibration(true)
            lightColor = getColor(R.color.accent_color)
            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            group = getString(R.string.standard_notification_group_id)
            setShowBadge(true)
        }
        manager.createNotificationChannel(channel)
    }

    /**
     * Installs a process-wide handler for errors that RxJava cannot deliver to a subscriber. Any
     * handler set earlier is replaced.
     */
    fun setupRxErrorHandler() {
        RxJavaPlugins.setErrorHandler({ throwable ->
            handleUndeliverable(throwable)

        })
    }

    /**
     * `UndeliverableException` and `InterruptedException` are only logged, for example a network
     * error that arrives after the subscriber disposed. Every other throwable is wrapped and
     * thrown out of the handler, so it is not swallowed silently.
     */
    private fun handleUndeliverable(e: Throwable) {
        if (e is UndeliverableException) {
            LogUtils.logThrowable(e)
            return
        }
        if (e is InterruptedException) {
            LogUtils.logThrowable(e)
            return
        }
        throw RuntimeException(e)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned right after injection so that the initializers called next can already reach
        // the app through the companion.
        instance = this
        NetworkMonitor.init(applicationContext)
        LibraryInitializer.init(this)
        CloudServices.initialize(this)
        ModuleInitializer.init(this)
        DataPersisterManager.registerDataPersisters(galsatia.pgs.com.galsatia.db.AppDataPersister())

        // Chooses the release or test token according to `BuildEnvironment`. A failure in the
        // static initialization of Mapbox is logged rather than crashing startup, so the app still
        // starts without a working map SDK.
        try {
            if (BuildEnvironment.isRelease()) {
                Mapbox.getInstance(this, getString(R.string.map_box_token_release))
            } else {
                Mapbox.getInstance(this, getString(R.string.map_box_token_test))
            }
        // Catch Mapbox ExceptionInInitializerError
        } catch (e: ExceptionInInitializerError) {
            LogUtils.logThrowable(e)
        }
        //Conditionally setup notification channels if running API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels()
        }
        // Runs before `setupRxErrorHandler`, so any Rx errors that an override of `onAppReady`
        // raises hit RxJava's default handling and not `handleUndeliverable`.
        onAppReady()
        setupRxErrorHandler()
        // `sharedPrefs` is usable only here because injection already ran in `super.onCreate()`.
        sharedPrefs.updateOnboardingBits()
    }

    companion object {

        //Application instance, set in onCreate
        lateinit var instance: GalsatiaApplication

        /**
         * Kotlin callers use `getInstance()` and Java callers use the static `requireInstance()`.
         * Either call fails with `UninitializedPropertyAccessException` if made before `onCreate`
         * has set `instance`.
         */
        @JvmStatic
        @JvmName("requireInstance")
        fun getInstance(): GalsatiaApplication = instance
    }
}
