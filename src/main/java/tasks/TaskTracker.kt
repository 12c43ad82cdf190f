package tasks

import android.os.PowerManager

/**
 * Keeps the wake lock a background task holds while it runs, so the device stays awake until the
 * task lets go of it with [release].
 */
class TaskTracker private constructor() {

    private var wakeLock: PowerManager.WakeLock? = null

    /** Holds [lock] (at most [timeoutMillis]) in place of any lock held before. */
    @Synchronized
    fun hold(lock: PowerManager.WakeLock, timeoutMillis: Long = 10 * 60 * 1000L) {
        release()
        lock.acquire(timeoutMillis)
        wakeLock = lock
    }

    /** Lets go of the held wake lock, if any. */
    @Synchronized
    fun release() {
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
    }

    companion object {
        private val instance = TaskTracker()

        @JvmStatic
        fun getInstance(): TaskTracker = instance
    }
}
