/*
 * Groups small view helpers: parsing HTML into styled text, detaching a global layout listener,
 * and opening a URL. ViewUtils offers the same listener removal under two names, both delegating
 * to HtmlUtils.
 */
package ui.helpers

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewTreeObserver

object HtmlUtils {

    /**
     * FROM_HTML_MODE_LEGACY on API 24 and later gives the same parsing as the one-argument form,
     * which is deprecated there.
     */
    fun toSpanned(text: String): Spanned =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(text)
            }

    fun removeLayoutListener(view: View, layoutListener: ViewTreeObserver.OnGlobalLayoutListener) {
        // Calling remove on an observer that is no longer alive throws IllegalStateException, so
        // removal is skipped in that case.
        if (view.viewTreeObserver.isAlive) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    /** Opens a web page in the in-app browser (see app.util.FileOpener). */
    fun openWebpage(context: Context, url: String?, title: String?) =
            app.util.FileOpener.openUrl(context, url, title)
}

/** View helpers (global layout listeners). */
object ViewUtils {

    fun removeLayoutListener(view: View, layoutListener: ViewTreeObserver.OnGlobalLayoutListener) =
            HtmlUtils.removeLayoutListener(view, layoutListener)

    fun removeOnGlobalLayoutListener(view: View, layoutListener: ViewTreeObserver.OnGlobalLayoutListener) =
            HtmlUtils.removeLayoutListener(view, layoutListener)
}
