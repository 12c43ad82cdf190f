/*
 * Shows one directory as a list whose first row is the directory's description and whose remaining
 * rows are its children. setDirectory stores the item and redraws every row. getItemViewType marks
 * row 0 as type 0 and all other rows as type 1, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder then picks bindText or bindDirectory by the same position test, so the
 * binding casts inside the holder depend on these three staying in step. Tapping a child asks the
 * view model to load that child's id.
 */
package directories.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.DescriptionItemBinding
import app.binding.DirectoryListItemBinding
import ui.helpers.setTextWithLinks
import app.itinerary2.DirectoryItem
import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryDetailsViewModel

class DirectoryDetailsAdapter(
    val vm: DirectoryDetailsViewModel
) : RecyclerView.Adapter<DirectoryDetailsAdapter.DirectoryDetailsViewHolder>() {

    /**
     * Null until setDirectory runs. With no directory the list still has one header row, and
     * bindText leaves that row unfilled.
     */
    private var directory: DirectoryItem? = null

    private lateinit var textBinding: DescriptionItemBinding
    private lateinit var listBinding: DirectoryListItemBinding

    fun setDirectory(directory: DirectoryItem) {
        this.directory = directory

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DirectoryDetailsViewHolder, position: Int) {
        when {
            // Child rows are offset by one for the header. With three children the count is 4, and
            // position 2 binds children[1].
            position == 0 -> holder.bindText(directory)
            else -> holder.bindDirectory(directory?.children?.get(position - 1))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirectoryDetailsViewHolder {
        return when (viewType) {
            0 -> {
                textBinding =
                    DescriptionItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )

                DirectoryDetailsViewHolder(textBinding)
            }
            else -> {
                listBinding =
                    DirectoryListItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                DirectoryDetailsViewHolder(listBinding)
            }
        }
    }

    override fun getItemCount(): Int = 1 + (directory?.children?.size ?: 0)

    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> 0
        else -> 1
    }

    /**
     * One holder type serves both layouts. Each bind method casts the binding to the layout its
     * row type was inflated with.
     */
    inner class DirectoryDetailsViewHolder(private val binding: ViewBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindText(item: DirectoryItem?) {
            item?.let {
                with(binding as DescriptionItemBinding) {
                    if (it.description.isEmpty()) {
                        directoryItemTextDescription.visibility = View.GONE
                    } else {
                        directoryItemTextDescription.visibility = View.VISIBLE
                        directoryItemTextDescription.setTextWithLinks(it.description)
                    }
                }
            }
        }

        fun bindDirectory(item: DirectoryItem?) {
            item?.let {

                with(binding as DirectoryListItemBinding) {
                    directoryItemName.text = item.title

                    // isDetail is checked first, so a detail item never shows the arrow even when
                    // hasChildren is true.
                    directoryItemHasChildrenArrow.visibility = when {
                        item.isDetail -> View.GONE
                        item.hasChildren -> View.VISIBLE
                        else -> View.GONE
                    }

                    root.setOnClickListener {
                        vm.setDirectoryIdAndLoad(item.id)
                    }
                }
            }
        }
    }
}
