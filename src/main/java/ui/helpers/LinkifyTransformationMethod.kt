/*
 * Makes links in a TextView use a custom click span. When the view applies this transformation,
 * Linkify marks links in the view's current text, and each resulting URLSpan is replaced by a
 * CustomClickURLSpan with the same URL and range.
 */
package ui.helpers

import android.graphics.Rect
import android.text.Spannable
import android.text.method.TransformationMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import galsatia.pgs.com.galsatia.utils.linkify.CustomClickURLSpan

class LinkifyTransformationMethod : TransformationMethod {
    override fun getTransformation(source: CharSequence, view: View): CharSequence {
        // A non-TextView gets its source back unchanged.
        view as? TextView ?: return source
        // Linkify works on the view's current text, not on the source argument.
        Linkify.addLinks(view, Linkify.ALL)
        view.text ?: return source
        (view.text as? Spannable)?.let { spannable ->

            val urlSpans = spannable.getSpans(0, view.length(), URLSpan::class.java)

            for (i in urlSpans.size - 1 downTo 0) {
                val span = urlSpans[i]
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)
                val url = span.url

                spannable.removeSpan(span)
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
                spannable.setSpan(CustomClickURLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            return spannable
        }

        // When the view's text is not Spannable, the source is returned, although Linkify has
        // already run on the view.
        return source
    }

    override fun onFocusChanged(
            view: View?,
            sourceText: CharSequence?,
            focused: Boolean,
            direction: Int,
            previouslyFocusedRect: Rect?
    ) {

    }

}
