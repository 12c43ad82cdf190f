/*
 * Holds one application Context per process: the first call creates it under a lock, and later
 * calls return it and ignore their argument.
 */
package shared

import android.content.Context

/** Process-wide holder of the application Context. */
class ContextSingleton private constructor(val context: Context) {

    companion object {
        @Volatile
        private var instance: ContextSingleton? = null

        @JvmStatic
        fun getInstance(context: Context): ContextSingleton =
            instance ?: synchronized(this) {
                // Keeps applicationContext rather than the argument, so an Activity passed in is
                // not held.
                instance ?: ContextSingleton(context.applicationContext).also { instance = it }
            }
    }
}
