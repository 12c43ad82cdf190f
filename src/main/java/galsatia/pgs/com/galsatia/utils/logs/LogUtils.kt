/*
 * Wraps Android logcat and Firebase Crashlytics behind one object. Info and warning messages are
 * written to logcat and also added to the Crashlytics breadcrumb log. Debug messages stay in
 * logcat only. Throwables are recorded as non-fatal Crashlytics exceptions unless the caller opts
 * out or the throwable is ItineraryHolder.FirstLoginException. They are then written to logcat
 * with their stack trace. The short aliases at the end all route into logThrowable or logInfoTag.
 */
package galsatia.pgs.com.galsatia.utils.logs

import android.annotation.SuppressLint
import android.util.Log

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.services.downloaders.events.DownloadErrorEvent

@SuppressLint("LogNotTimber")
/**
 * Global logger
 */
object LogUtils {

    /**
     * The class name is prefixed before the null check in logInfoGeneral. A null msg is therefore
     * still logged, as the text "Name: null".
     */
    fun <T> logInfo(classToGetName: Class<T>, msg: String?) {
        logInfoGeneral("${classToGetName.simpleName}: $msg")
    }

    /**
     * Empty or null messages are dropped, and nothing reaches Crashlytics or logcat.
     */
    fun logInfoGeneral(msg: String?) {
        if (msg != null && msg.isNotEmpty()) {
            logToCrashlytics(msg)
            Log.i("General", msg)
        }
    }

    fun <T> logDebug(classToGetName: Class<T>, msg: String?) {
        if (msg != null && msg.isNotEmpty()) {
            Log.d("Debug", "${classToGetName.simpleName}: $msg")
        }
    }

    fun <T> logWarning(classToGetName: Class<T>, msg: String?) {
        logWarningGeneral("${classToGetName.simpleName}: $msg")
    }

    fun logWarningGeneral(msg: String?) {
        if (msg != null && msg.isNotEmpty()) {
            logToCrashlytics(msg)
            Log.w("General", msg)
        }
    }

    /**
     * Goes to logcat and the Crashlytics log only. No exception is recorded, unlike logThrowable.
     */
    fun <T> logError(classToGetName: Class<T>, msg: String?) {
        if (msg != null && msg.isNotEmpty()) {
            Log.e("General", "$classToGetName: $msg")
            Firebase.crashlytics.log("$classToGetName: $msg")
        }
    }


    /**
     * The tag doubles as the logcat tag and as the prefix of the Crashlytics line.
     */
    fun logInfoTag(className: String, message: String, logToCrashlytics: Boolean = true) {
        if (logToCrashlytics) {
            logToCrashlytics("$className: $message")
        }
        Log.i(className, message)
    }

    fun logDebugTag(className: String, message: String) {
        Log.d(className, message)
    }

    fun logWarningTag(className: String, message: String) {
        logToCrashlytics("$className: $message")
        Log.w(className, message)
    }

    /**
     * Attaches the error and download type as custom keys before recording. The recorded exception
     * is synthetic, built only to carry the error type into Crashlytics as a non-fatal. When
     * present, the message is both logged and stored under the CAUSE key.
     */
    fun logDownloadErrorToFabric(event: DownloadErrorEvent){
        val crashlytics = Firebase.crashlytics
        crashlytics.setCustomKeys {
            key("ERROR_TYPE", event.errorType.name)
            key("DOWNLOAD_TYPE", event.downloadType)
        }

        val message = event.message
        if (message != null) {
            crashlytics.log(message)
            crashlytics.setCustomKey("CAUSE", message)
        }

        crashlytics.recordException(Exception("DownloadErrorEvent, type: ${event.errorType.name}"))
    }

    fun logExceptionTag(tag: String, e: Throwable, logToCrashlytics: Boolean = true) {
        logThrowable(e, logToCrashlytics, tag)
    }

    /**
     * Crashlytics recording happens first. Logcat then gets the message, or toString() when the
     * message is null, followed by the printed stack trace.
     */
    fun logThrowable(e: Throwable, logToCrashlytics: Boolean = true, tag: String = "General") {
        if (logToCrashlytics && e !is ItineraryHolder.FirstLoginException) {
            recordException(e)
        }
        e.message?.let { msg ->
            Log.e(tag, msg)
        }
        if (e.message == null) {
            Log.e(tag, e.toString())
        }
        e.printStackTrace()
    }


    fun logToCrashlytics(message: String) {
        Firebase.crashlytics.log(message)
    }


    fun recordException(tr: Throwable) {
        Firebase.crashlytics.recordException(tr)
    }

    /** Logs and records an error (same as logThrowable). */
    fun logError(e: Throwable) = logThrowable(e)

    /** Logs and records an exception (same as logThrowable). */
    fun logException(e: Throwable) = logThrowable(e)

    /** Logs and records an exception under [tag]. */
    fun logException(tag: String, e: Throwable) = logThrowable(e, tag = tag)

    /** Info message under [tag], also sent to Crashlytics. */
    fun logMessage(tag: String, message: String) = logInfoTag(tag, message)
}
