/*
 * Shows search hits as rows whose title and description are highlighted against the view model's
 * current criteria through SearchResultFormatter. setDirectories and clear both empty the
 * selection and expansion maps along with the items before redrawing. Tapping a row posts the
 * hit's itinerary id and item id to the view model.
 */
package directories.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.DirectorySearchItemBinding
import app.itinerary2.DirectoryItem
import ui.search.DirectorySearchViewModel
import galsatia.pgs.com.galsatia.features.directories.directory.adapter.SearchResultFormatter

class SearchResultAdapter(
    private val viewModel: DirectorySearchViewModel
) : RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder>() {
    private val items = mutableListOf<DirectoryItem>()
    private var selectionsById = mutableMapOf<Int, Any>()
    private var expansionsById = mutableMapOf<Int, Any>()

    private lateinit var binding: DirectorySearchItemBinding

    fun clear() {
        selectionsById.clear()
        expansionsById.clear()
        items.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        binding =
            DirectorySearchItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return SearchResultViewHolder(binding)
    }

    fun setDirectories(directories: List<DirectoryItem>) {
        selectionsById.clear()
        expansionsById.clear()
        items.clear()
        items.addAll(directories)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    inner class SearchResultViewHolder(private val binding: DirectorySearchItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            val item = items[position]
            // A new formatter is built on each bind, and another for the body, so no formatter
            // state carries from one row or field to the next.
            val formatter = SearchResultFormatter()

            formatter.setTextView(binding.directorySearchItemTitle)
                .setCriteria(viewModel.criteria)
                .setWordCount(1)
                .formatText(item.title)

            // Line breaks become spaces and runs of spaces shrink to one, so the body reads as a
            // single line: "a\n\nb" becomes "a  b" and then "a b".
            var description = item.description
            description = description.replace('\n', ' ').replace('\r', ' ')
            while (description.contains("  ")) {
                description = description.replace("  ", " ")
            }

            SearchResultFormatter().setTextView(binding.directorySearchItemBody)
                .setCriteria(viewModel.criteria)
                .formatText(description)

            // The click passes the item's itineraryId alongside its id, not the item itself.
            itemView.setOnClickListener {
                viewModel.postProgress(item.itineraryId, item.id)
            }
        }
    }
}
