/*
 * Lists directory items as rows that show a title and, for items with children, an arrow.
 * setDirectories replaces the whole list and redraws every row. Each row hands its item to the
 * view model's onDirectoryClicked when tapped.
 */
package directories.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.DirectoryListItemBinding
import app.itinerary2.DirectoryItem
import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryListViewModel

class DirectoryListAdapter(
    private val viewModel: DirectoryListViewModel
) : RecyclerView.Adapter<DirectoryListAdapter.DirectoryViewHolder>() {

    /**
     * The adapter keeps its own copy of the items. setDirectories clears and refills it, so later
     * changes to the caller's list don't reach the adapter until the next call.
     */
    private val directories = mutableListOf<DirectoryItem>()

    private lateinit var binding: DirectoryListItemBinding

    override fun onBindViewHolder(holder: DirectoryViewHolder, position: Int) {
        val item = directories[position]

        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirectoryViewHolder {
        binding = DirectoryListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return DirectoryViewHolder(binding)
    }

    fun setDirectories(directories: List<DirectoryItem>) {
        this.directories.clear()
        this.directories.addAll(directories)

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = directories.size

    inner class DirectoryViewHolder(private val binding: DirectoryListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: DirectoryItem) {
            binding.directoryItemName.text = item.title

            // A detail item hides the arrow whatever hasChildren says. Otherwise the arrow shows
            // only when the item has children.
            binding.directoryItemHasChildrenArrow.visibility = when {
                item.isDetail -> View.GONE
                item.hasChildren -> View.VISIBLE
                else -> View.GONE
            }

            itemView.setOnClickListener {
                viewModel.onDirectoryClicked(item)
            }
        }
    }
}
