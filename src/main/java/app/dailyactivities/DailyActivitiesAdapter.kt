/*
 * Shows a day's activities in a RecyclerView whose row 0 is a header and whose later rows are
 * activity cards. setItems supplies the activities plus the selected index and total count that
 * the header uses to pick which arrows to show. Arrow and card taps are passed to the shared view
 * model.
 */
package app.dailyactivities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.ActivitiesListItemBinding
import app.binding.ActivitiesListItemHeaderBinding
import app.itinerary2.DailyActivityItem
import app.itinerary4.DateFormats
import com.bumptech.glide.Glide
import java.io.File
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivitiesListViewModel

class DailyActivitiesAdapter(private val viewModel: DailyActivitiesListViewModel) : RecyclerView.Adapter<DailyActivitiesAdapter.ItemViewHolder>() {

    /**
     * Activities only; row n shows items[n - 1] because row 0 is the header.
     */
    private val items = mutableListOf<DailyActivityItem>()
    /**
     * Both stay -1 until setItems runs, so no arrow rule in bindHeader matches before then.
     */
    private var selectedIndex = -1
    private var totalCount = -1

    /**
     * Each keeps only the binding inflated last for its row type, replaced on every
     * onCreateViewHolder call of that type.
     */
    lateinit var headerBinding: ActivitiesListItemHeaderBinding
    lateinit var itemBinding: ActivitiesListItemBinding

    private companion object {
        const val ITEM_TYPE_HEADER = 1001
        const val ITEM_TYPE = 1002
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return when (viewType) {
            ITEM_TYPE_HEADER -> {
                val binding = ActivitiesListItemHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                headerBinding = binding
                ItemViewHolder(binding)            }
            else -> {
                val binding = ActivitiesListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                itemBinding = binding
                ItemViewHolder(binding)
            }
        }
    }

    /**
     * Any row past the header shifts down by one, e.g. position 3 binds items[2].
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        return when(position) {
            0 -> holder.bindHeader(position)
            else -> holder.bindItem(items[position - 1])
        }
    }

    /**
     * The extra row is the header, so an empty list still shows one row.
     */
    override fun getItemCount(): Int = items.size + 1

    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> ITEM_TYPE_HEADER
            else -> ITEM_TYPE
        }
    }

    /**
     * Replaces the whole list and rebinds every row, as notifyDataSetChanged says nothing about
     * what changed.
     */
    fun setItems(items: List<DailyActivityItem>, selectedIndex: Int, totalCount: Int) {
        this.selectedIndex = selectedIndex
        this.totalCount = totalCount
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindHeader(position: Int) {
            val headerBinding = binding as ActivitiesListItemHeaderBinding
            // Position is always 0 here, so the header shows the first activity's date; with no
            // activities the day and date text keep their old values.
            val day = items.getOrNull(position)?.day
            day?.let {
                headerBinding.day.text = it.dayOfWeek()?.asText
                headerBinding.date.text = DateFormats.longDateFormat().print(it)
            }
            // The first index hides the left arrow and the last hides the right; with totalCount 1
            // and selectedIndex 0 both are hidden.
            if (selectedIndex == 0) {
                headerBinding.leftArrow.visibility =  View.INVISIBLE
            }
            if (selectedIndex == totalCount -1) {
                headerBinding.rightArrow.visibility =  View.INVISIBLE
            }

            // Only a middle index, e.g. 2 of 5, makes both arrows visible.
            if (selectedIndex > 0 && selectedIndex < totalCount -1) {
                headerBinding.leftArrow.visibility =  View.VISIBLE
                headerBinding.rightArrow.visibility =  View.VISIBLE
            }

            headerBinding.leftArrow.setOnClickListener {
               viewModel.showPageOne()
            }
            headerBinding.rightArrow.setOnClickListener {
                viewModel.showPageTwo()
            }
        }

        fun bindItem(item: DailyActivityItem) {
            val itemBinding = binding as ActivitiesListItemBinding
            itemBinding.title.text = item.title
            itemBinding.description.text = item.description
            if (item.hasImage) {
                Glide.with(itemBinding.backgroundImage.context).load(File(item.imagePath)).centerCrop().into(itemBinding.backgroundImage)
            } else {
                // Clearing cancels a load still pending on a recycled holder, and the null
                // drawable removes an image left from an earlier row.
                Glide.with(itemBinding.backgroundImage.context).clear(itemBinding.backgroundImage)
                itemBinding.backgroundImage.setImageDrawable(null)
            }
            // Each bind replaces the listener, so a recycled card opens its current item.
            itemBinding.root.setOnClickListener {
                viewModel.loadActivityItem(item)
            }
        }
    }
}

// The binding classes name their views after the layout ids; the adapter uses the short names.
private val ActivitiesListItemHeaderBinding.day get() = dailyActivityDay
private val ActivitiesListItemHeaderBinding.date get() = dailyActivityDate
private val ActivitiesListItemHeaderBinding.leftArrow get() = dailyActivityLeftArrow
private val ActivitiesListItemHeaderBinding.rightArrow get() = dailyActivityRightArrow
private val ActivitiesListItemBinding.title get() = dailyActivityItemTitle
private val ActivitiesListItemBinding.description get() = dailyActivityItemDescription
private val ActivitiesListItemBinding.backgroundImage get() = dailyActivityItemBackgroundImage
private fun DateFormats.longDateFormat() = longDateFormat
