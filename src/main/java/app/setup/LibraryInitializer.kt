package app.setup

import android.app.Application
import app.config.BuildEnvironment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException

/** Set-up of the third-party libraries, once per process (GalsatiaApplication.onCreate). */
object LibraryInitializer {

    @JvmStatic
    fun init(application: Application) {
        // Events posted while no screen listens (e.g. notifications in the background) are normal.
        try {
            EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .installDefaultEventBus()
        } catch (e: EventBusException) {
            LogUtils.logWarningGeneral("EventBus already installed: ${e.message}")
        }
        // Crash reports are collected from release builds only.
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(BuildEnvironment.isRelease())
        } catch (e: IllegalStateException) {
            // No Firebase app (missing google-services configuration).
            LogUtils.logWarningGeneral("Crashlytics unavailable in ${application.packageName}: ${e.message}")
        }
    }
}
