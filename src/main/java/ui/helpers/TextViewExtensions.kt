/*
 * Fills text views from string resources that hold HTML and applies a font whose name is also a
 * string resource. The font is set only when FontCache returns one, so the current typeface stays
 * otherwise. setTextWithLinks instead routes plain text through LinkifyTransformationMethod so
 * detected links become clickable. Argument-form wrappers expose the extensions under distinct JVM
 * names.
 */
package ui.helpers

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import app.itinerary3.FontCache

/**
 * An empty string hides the view with GONE and leaves its text, font and movement method
 * untouched; otherwise all three are set and the view is made visible.
 */
fun TextView.setHtmlTextOrHide(@StringRes textToSet: Int, @StringRes customFontName: Int) =
        context.getString(textToSet).let { html ->
            if (html.isEmpty()) {
                View.GONE
            } else {
                // LinkMovementMethod makes links from the HTML respond to taps.
                this.movementMethod = LinkMovementMethod.getInstance()
                this.text = HtmlUtils.toSpanned(html)
                FontCache.loadFont(context, context.getString(customFontName))?.let(this::setTypeface)

                View.VISIBLE
            }
        }.let(this::setVisibility)

/**
 * setText returns Unit, so apply's receiver is Unit; the labelled this reaches the TextView for
 * setTypeface.
 */
fun TextView.setHtmlTextWithFont(@StringRes textToSet: Int, @StringRes customFontName: Int) =
        this.setText(HtmlUtils.toSpanned(context.getString(textToSet))).apply {
            FontCache.loadFont(context, context.getString(customFontName))?.let(this@setHtmlTextWithFont::setTypeface)
        }

/**
 * Same shape as the text version, applied to the hint.
 */
fun EditText.setHtmlHintWithFont(@StringRes hintToSet: Int, @StringRes customFontName: Int) =
        this.setHint(HtmlUtils.toSpanned(context.getString(hintToSet))).apply {
            FontCache.loadFont(context, context.getString(customFontName))?.let(this@setHtmlHintWithFont::setTypeface)
        }

fun TextView.setTextWithLinks(textToSet: CharSequence) {
    setText(textToSet)
    // The transformation turns detected links into CustomClickURLSpan when the text is shown,
    // while the movement method delivers taps to those spans.
    transformationMethod = LinkifyTransformationMethod()
    movementMethod = LinkMovementMethod.getInstance()
}

/** Argument forms (named textView/editText, htmlResId, fontResId). */
@JvmName("setHtmlTextOrHideOf")
fun setHtmlTextOrHide(textView: TextView, @StringRes htmlResId: Int, @StringRes fontResId: Int) =
        textView.setHtmlTextOrHide(htmlResId, fontResId)

@JvmName("setHtmlTextWithFontOf")
fun setHtmlTextWithFont(textView: TextView, @StringRes htmlResId: Int, @StringRes fontResId: Int) =
        textView.setHtmlTextWithFont(htmlResId, fontResId)

@JvmName("setHtmlHintWithFontOf")
fun setHtmlHintWithFont(editText: EditText, @StringRes htmlResId: Int, @StringRes fontResId: Int) =
        editText.setHtmlHintWithFont(htmlResId, fontResId)
