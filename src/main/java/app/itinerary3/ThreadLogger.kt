/*
 * Writes debug log lines tagged with a class name, adding whether the call runs on the main thread
 * and the current call-stack depth.
 */
package app.itinerary3

import android.os.Looper
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

object ThreadLogger {
    val instance get() = this
    /**
     * Returns the current depth of the stack.
     */
    fun stackDepth(): Int = Thread.currentThread().stackTrace.size

    /**
     * A thread without a Looper yields null, hence false.
     */
    fun isOnMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    fun <T> logForClass(classToGetName: Class<T>, action: String) {
        log(classToGetName.simpleName, action)
    }

    fun log(className: String, action: String) {
        LogUtils.logDebugTag(
            className, "$action on" +
                " mainThread=${isOnMainThread()} stack=${stackDepth()}"
        )
    }
}
