package poidetail

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.appex.oliverstravels.R
import com.github.barteksc.pdfviewer.PDFView
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.io.File

/**
 * PDF document of a POI (FILE_URL_KEY: a downloaded file's path or file: uri) in the map's detail
 * sheet. A file that is not on the device shows a short notice instead. A touch hands the PDF
 * view to the listener, so the sheet can size and reset it.
 */
class PdfFragment : Fragment() {

    private var clickListener: ((View) -> Unit)? = null

    fun setOnClickListener(listener: (View) -> Unit) {
        clickListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_poi_pdf, container, false)
        val pdfView = view.findViewById<PDFView>(R.id.poi_detail_pdf)
        val file = localFile(arguments?.getString(FILE_URL_KEY))
        if (file != null) {
            pdfView.fromFile(file)
                .enableSwipe(true)
                .enableDoubletap(true)
                .defaultPage(0)
                .load()
        } else {
            LogUtils.logWarningGeneral("PdfFragment: document is not on the device: ${arguments?.getString(FILE_URL_KEY)}")
            pdfView.visibility = View.GONE
            view.findViewById<TextView>(R.id.poi_detail_pdf_missing).visibility = View.VISIBLE
        }
        pdfView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) clickListener?.invoke(pdfView)
            false
        }
        return view
    }

    override fun onDestroyView() {
        view?.findViewById<PDFView>(R.id.poi_detail_pdf)?.recycle()
        super.onDestroyView()
    }

    private fun localFile(value: String?): File? {
        if (value.isNullOrBlank()) return null
        val uri = Uri.parse(value)
        val path = if (uri.scheme == "file") uri.path else if (uri.scheme == null) value else null
        return path?.let { File(it) }?.takeIf { it.isFile }
    }

    companion object {
        const val FILE_URL_KEY = "FILE_URL_KEY"
    }
}
