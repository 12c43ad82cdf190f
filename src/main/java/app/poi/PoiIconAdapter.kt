/*
 * Shows a row of selectable POI icons, each with a white-tinted image, a label and a selection
 * marker. setPoiIcons replaces the whole list and redraws it. A tap sends the location id given at
 * construction and the icon's id to the view model's toggleSelection. The selection marker changes
 * on screen only when a new list is passed back in.
 */
package app.poi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import app.itinerary3.PoiItem
import app.resources.ResourceIds

class PoiIconAdapter(
    private val poiListViewModel: MapLocationViewModel,
    private val locationId: Long
) : RecyclerView.Adapter<PoiIconAdapter.PoiIconViewHolder>() {

    private val poiIcons = mutableListOf<PoiItem.PoiIconItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiIconViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_poi_bottom_menu, parent, false)

        // White tint and text colour are set once per created view, not per bind, because they are
        // the same for every item.
        val color = ContextCompat.getColor(itemView.context, android.R.color.white)
        itemView.findViewById<ImageView>(ResourceIds.poi_bottom_menu_icon).setColorFilter(color)
        val textView = itemView.findViewById<TextView>(ResourceIds.poi_bottom_menu_label)
        textView.setTextColor(color)

        return PoiIconViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PoiIconViewHolder, position: Int) {
        holder.bind(poiIcons[position])
    }

    /**
     * Clears and refills the list and then calls notifyDataSetChanged, so every row rebinds.
     */
    fun setPoiIcons(newPoiIcons: List<PoiItem.PoiIconItem>) {
        poiIcons.clear()
        poiIcons.addAll(newPoiIcons)
        notifyDataSetChanged()
    }

    inner class PoiIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(poiIcon: PoiItem.PoiIconItem) {
            Glide.with(itemView).load(poiIcon.localPath).into(itemView.findViewById<ImageView>(ResourceIds.poi_bottom_menu_icon))

            itemView.findViewById<TextView>(ResourceIds.poi_bottom_menu_label).text = poiIcon.label

            // GONE rather than INVISIBLE, so an unselected icon's marker takes no layout space.
            itemView.findViewById<ImageView>(ResourceIds.poi_bottom_menu_selected).apply { visibility = if (poiIcon.selected) View.VISIBLE else View.GONE
            }
            // The listener is replaced on every bind, so a recycled view toggles the icon it now
            // shows and not one it showed before.
            itemView.setOnClickListener { poiListViewModel.toggleSelection(locationId, poiIcon.id) }
        }
    }

    override fun getItemCount() = poiIcons.size
}
