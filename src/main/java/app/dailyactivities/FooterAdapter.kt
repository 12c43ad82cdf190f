/*
 * Shows a single row with an activity's description, rendered through setTextWithLinks. setData
 * stores the item and rebinds; until it is called data is null and binding leaves the row
 * untouched.
 */
package app.dailyactivities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.DescriptionItemBinding
import app.itinerary2.DailyActivityItem
import ui.helpers.setTextWithLinks

class FooterAdapter() : RecyclerView.Adapter<FooterAdapter.FooterViewHolder>() {

    private var data: DailyActivityItem? = null

    /**
     * Holds the binding from the latest onCreateViewHolder call.
     */
    lateinit var binding: DescriptionItemBinding

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder {
        val binding = DescriptionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        this.binding = binding
        return FooterViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FooterViewHolder, position: Int) {
        holder.bind(data)
    }

    fun setData(data: DailyActivityItem) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * Always one row, whether or not data has been set.
     */
    override fun getItemCount(): Int = 1

    inner class FooterViewHolder(val binding: DescriptionItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: DailyActivityItem?) {
            item?.let {
                // An empty description hides the text view; otherwise it is made visible again,
                // which undoes an earlier hide on the same holder.
                if (item.description.isEmpty()) {
                    binding.directoryItemTextDescription.visibility = View.GONE
                } else {
                    binding.directoryItemTextDescription.visibility = View.VISIBLE
                    binding.directoryItemTextDescription.setTextWithLinks(item.description)
                }
            }
        }
    }
}
