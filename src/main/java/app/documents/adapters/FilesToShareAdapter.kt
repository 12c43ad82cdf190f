/*
 * Lists file names, each with a checkbox, and toggles the check when a row is clicked. The init
 * block copies every name into an unchecked FileItem, getView renders the name and check state
 * from those entries, and onItemClick flips the entry's flag and asks the list to redraw.
 * Selection therefore lives in the adapter, not in the checkbox views.
 */
package app.documents.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.appex.oliverstravels.R

class FilesToShareAdapter(
        activity: Activity,
        filesList: List<String>
) : BaseAdapter(), AdapterView.OnItemClickListener {
    private val inflater: LayoutInflater = activity.layoutInflater
    /**
     * Holds the selection state; it is filled once in init, so later changes to filesList are not
     * reflected here.
     */
    private val files = ArrayList<FileItem>()

    class FilesHolder {
        var nameView: TextView? = null
        var checkBox: CheckBox? = null
    }

    inner class FileItem(
            val name: String,
            var isChecked: Boolean
    )

    override fun getItem(position: Int): FileItem {
        return files[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return files.size
    }

    override fun getView(position: Int, oldView: View?, parent: ViewGroup): View {
        val holder: FilesHolder
        val view: View
        if (oldView == null) {
            holder = FilesHolder()
            view = inflater.inflate(R.layout.item_pdf_share_list_element, parent, false)
            view.tag = holder
            holder.checkBox = view.findViewById(R.id.checkbox)
            holder.nameView = view.findViewById(R.id.textview)
        } else {
            holder = oldView.tag as FilesHolder
            view = oldView
        }
        holder.nameView!!.text = getItem(position).name
        holder.checkBox!!.isChecked = getItem(position).isChecked
        return view
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Flipping the model and then notifying makes getView reset the checkbox from isChecked on
        // redraw.
        getItem(position).isChecked = !getItem(position).isChecked
        notifyDataSetChanged()
    }

    init {
        for (p in filesList) {
            files.add(FileItem(p, false))
        }
    }
}
