/*
 * Builds a short snippet of a search result around the first word containing the criteria, sized
 * to fit the TextView's line limit, and shows it with every match highlighted. formatText splits
 * the text into words and starts formatInto. formatInto adds one word per pass and measures each
 * candidate through getTextLineCount, whose callback either recurses or shows the result.
 * setCriteria and setTextView must be called before formatText, which reads both lateinit fields.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.TextView
import com.appex.oliverstravels.R
import java.lang.ref.WeakReference

class SearchResultFormatter {
    /**
     * A candidate fits while it lays out in at most wordCount lines.
     */
    private var wordCount: Int = 2
    private lateinit var criteria: String
    private lateinit var textViewRef: WeakReference<TextView>
    /**
     * The last candidate that fitted, shown once a longer one overflows.
     */
    private var lastText = ""
    private var hasStartEllipsis = true
    private var hasEndEllipsis = true

    fun setCriteria(crit: String): SearchResultFormatter {
        criteria = crit
        return this
    }

    private fun highlight(view: TextView, text: String, term: String): SpannableString {
        val context = view.context
        val ellipsis = context.getString(R.string.ellipsis)
        // An ellipsis is stripped only on a side where no words remain beyond the snippet.
        val tmpParent = (if(!hasStartEllipsis) text.removePrefix(ellipsis) else text)
        val tmpFinal = if(hasEndEllipsis) tmpParent else tmpParent.removeSuffix(ellipsis)
        val tmpText = tmpFinal.trim()
        val spannable = SpannableString(tmpText)
        var indexOf = 0
        var lastIndex = 0
        // Finds every case-insensitive occurrence, resuming just past each match; an empty term
        // skips the loop and leaves the text plain.
        while (indexOf != -1 && term.isNotEmpty()) {
            indexOf = tmpText.indexOf(term, lastIndex, true)
            if (indexOf > -1) {
                lastIndex = indexOf + term.length
                spannable.setSpan(
                    ForegroundColorSpan(
                        context.getColor(R.color.accent_color)
                    ), indexOf, indexOf + term.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    indexOf,
                    indexOf + term.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannable
    }

    // Keeps adding words around the match while the snippet stays under wordCount + 1 lines,
    // then shows the last text that fitted.
    private fun formatInto(
        textView: TextView,
        array: List<String>,
        index: Int,
        criteria: String,
        addedWordsAfter: MutableList<String>,
        addedWordsBefore: MutableList<String>
    ) {
        val context = textView.context
        val ellipsis = context.getString(R.string.ellipsis)
        val newString = buildEllipsizedText(array, index, addedWordsAfter, addedWordsBefore, ellipsis)
        var canAddAfter = true
        textView.getTextLineCount(newString) { lineCount ->
            if (lineCount < wordCount + 1) {
                if (index + addedWordsAfter.size + 1 >= array.size) hasEndEllipsis = false
                // Each pass adds one word: first up to three words after the match, then words
                // before it. For example, with index 5 the passes add words 6, 7, 8, then 4, 3 and
                // so on.
                if (addedWordsAfter.size < 3 && index + addedWordsAfter.size + 1 < array.size) {
                    addedWordsAfter.add(array[index + addedWordsAfter.size + 1])
                    canAddAfter = false
                }

                if (canAddAfter) {
                    if (index - (addedWordsBefore.size + 1) >= 0)
                        addedWordsBefore.add(array[index - (addedWordsBefore.size + 1)])
                    else {
                        hasStartEllipsis = false
                        // No word is left before the match. If none is left after it either, the
                        // full candidate is shown and recursion stops; otherwise a word after it
                        // is added instead.
                        when {
                            index + addedWordsAfter.size + 1 >= array.size -> {
                                hasEndEllipsis = false
                                textView.visibility = VISIBLE
                                textView.text = highlight(textView, newString, criteria)
                                return@getTextLineCount
                            }
                            index + addedWordsAfter.size + 1 < array.size -> {
                                hasStartEllipsis = false
                                addedWordsAfter.add(array[index + addedWordsAfter.size + 1])
                            }
                        }
                    }
                }
                // Recursion runs from inside the layout callback, so each pass starts only after
                // the previous candidate has been measured.
                lastText = newString
                formatInto(textView, array, index, criteria, addedWordsAfter, addedWordsBefore)
            } else {
                textView.visibility = VISIBLE
                textView.text = highlight(textView, lastText, criteria)
            }
        }
    }

    fun formatText(string: String) {
        val list = string.split(" ")
        val addedWordsAfter = mutableListOf<String>()
        val addedWordsBefore = mutableListOf<String>()
        // Hidden during measuring, because getTextLineCount writes each candidate into this view;
        // formatInto makes it visible when done.
        textViewRef.get()?.visibility = INVISIBLE
        // This is -1 when no word matches; words are then added only after it, starting from the
        // first word.
        val index: Int = list.indexOfFirst { it.contains(criteria, true) }
        val textView = textViewRef.get()!!
        formatInto(textView, list, index, criteria, addedWordsAfter, addedWordsBefore)
    }

    /**
     * Before-words are reversed because they are collected moving away from the match. For
     * example, list [a, b, c, d], i 1, before [a] and after [c] give ellipsis + "a b c" +
     * ellipsis. With i -1 the centre word and its spaces are left out.
     */
    fun buildEllipsizedText(
        list: List<String>,
        i: Int,
        addedWordsAfter: List<String>,
        addedWordsBefore: MutableList<String>,
        ellipsisChar: String
    ) = "$ellipsisChar${ArrayList<String>().apply {
            addAll(addedWordsBefore)
            reverse() }.joinToString(" ")}${if (i == -1) "" else " "}${if (i == -1) "" else list[i]}${if (i == -1) "" else " "}${addedWordsAfter.joinToString(
            " "
        )}$ellipsisChar"

    fun setWordCount(c: Int): SearchResultFormatter {
        wordCount = c
        return this
    }

    fun setTextView(tv: TextView): SearchResultFormatter {
        textViewRef = WeakReference(tv)
        return this
    }
}
