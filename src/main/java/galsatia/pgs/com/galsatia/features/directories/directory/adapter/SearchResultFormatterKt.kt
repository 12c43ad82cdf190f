/*
 * Lays a string out in a TextView to learn its line count, replacing the view's current text as a
 * side effect. The view's metrics are read on the calling thread so the background precomputation
 * matches its layout.
 */
@file:JvmName("SearchResultFormatterKt")

package galsatia.pgs.com.galsatia.features.directories.directory.adapter

import android.widget.TextView
import androidx.core.text.PrecomputedTextCompat
import androidx.core.widget.TextViewCompat
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Precomputes the text off the main thread, then applies it on the main thread and reports the line count.
fun TextView.getTextLineCount(text: String, lineCount: (v: Int) -> Unit) {
    val params = TextViewCompat.getTextMetricsParams(this)
    val ref = WeakReference(this)
    GlobalScope.launch(Dispatchers.Default) {
        val tmpText = PrecomputedTextCompat.create(text, params)
        GlobalScope.launch(Dispatchers.Main) {
            // If the view has been collected, the callback never runs.
            ref.get()?.let {
                TextViewCompat.setTextMetricsParams(it, tmpText.params)
                TextViewCompat.setPrecomputedText(it, tmpText)
                lineCount.invoke(it.lineCount)
            }
        }
    }
}
