/*
 * Turns a broadcast whose data is a URL into a system share chooser that offers the URL as plain
 * text; a broadcast with no data string is ignored.
 */
package galsatia.pgs.com.galsatia.components.webview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ShareUrlBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val url = intent.dataString

        if (url != null) {
            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, url)
            }

            Intent.createChooser(sendIntent, "Share url").apply {
                // A receiver's context is not an activity, so the chooser must start in a new
                // task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(this)
            }
        }
    }

}
