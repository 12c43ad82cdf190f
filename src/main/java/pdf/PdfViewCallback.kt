package pdf

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener

/**
 * Load callback of the PDF screen: a restored page past the end of the document (the file may have
 * been replaced by a shorter one) is moved to the last page.
 */
class PdfViewCallback(private val pdfView: PDFView) : OnLoadCompleteListener {

    override fun loadComplete(nbPages: Int) {
        if (nbPages > 0 && pdfView.currentPage >= nbPages) {
            pdfView.jumpTo(nbPages - 1)
        }
    }
}
