/*
 * A link span whose tap hands its URL to FileOpener.openUrl with the view's context, in place of
 * the default URLSpan handling.
 */
package galsatia.pgs.com.galsatia.utils.linkify

import android.text.style.URLSpan
import android.view.View

import app.util.FileOpener

class CustomClickURLSpan(url: String) : URLSpan(url) {

    override fun onClick(widget: View) {
        FileOpener.openUrl(widget.context, url , "")
    }

}
