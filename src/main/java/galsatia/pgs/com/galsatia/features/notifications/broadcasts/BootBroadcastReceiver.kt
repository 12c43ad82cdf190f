/*
 * Passes every broadcast it receives, unchanged, to BootJobIntentService as job work, so the
 * rescheduling runs there rather than inside onReceive.
 */
package galsatia.pgs.com.galsatia.features.notifications.broadcasts

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootBroadcastReceiver : BroadcastReceiver() {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context, intent: Intent) {
        BootJobIntentService.enqueue(context, intent)
    }
}
