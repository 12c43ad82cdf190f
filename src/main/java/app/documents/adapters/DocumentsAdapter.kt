/*
 * Shows a list of documents by title and opens the tapped one: a document with a url goes to
 * FileOpener, one with only an asset launches MainPdfActivity, and one with neither is logged. The
 * adapter is both the list's data source and its item click listener, and it reads the same list
 * by position in both roles.
 */
package app.documents.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import com.appex.oliverstravels.R
import app.util.FileOpener
import galsatia.pgs.com.galsatia.features.documents.activity.DocumentsActivity
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class DocumentsAdapter(
        private val activity: DocumentsActivity,
        private val mDocumentList: List<Document>) : BaseAdapter(), AdapterView.OnItemClickListener {

    override fun getItem(position: Int): Document {
        return mDocumentList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mDocumentList.size
    }

    class DocumentsHolder {
        var titleView: TextView? = null
    }

    /**
     * Reuses a recycled row when it gets one and reads the holder from its tag, so that tag must
     * be the DocumentsHolder stored when the row was inflated.
     */
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        var convertView = convertView
        val holder: DocumentsHolder
        if (convertView == null) {
            holder = DocumentsHolder()
            convertView = activity.layoutInflater.inflate(R.layout.item_document_list_element, viewGroup, false)
            holder.titleView = convertView.findViewById(R.id.submit)
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as DocumentsHolder
        }
        holder.titleView!!.text = getItem(position).title
        return convertView
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        val document = mDocumentList[position]
        val url = document.url
        // A null or empty url falls through to the asset check.
        if (url != null && url.isNotEmpty()) {
            FileOpener.open(activity, url, document.title)
        } else if (document.asset != null) {
            val asset = document.asset
            val i = MainPdfActivity.createIntent(activity, document.title, asset!!.fileName, asset.path)
            activity.startActivity(i)
        } else {
            // Nothing opens in this case; the click only records an exception.
            LogUtils.logThrowable(Exception("Document has no Asset"))
        }
    }
}
