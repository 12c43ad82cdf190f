/*
 * Lists points of interest, each with a title, an optional description, an icon and a distance
 * string already formatted for the unit. setPois swaps in the whole list and redraws it. Tapping a
 * row asks the view model to zoom to that POI's id.
 */
package app.poi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import app.resources.ResourceIds

class PoiListAdapter(private val viewModel: MapLocationViewModel)
    : RecyclerView.Adapter<PoiListAdapter.PoiViewHolder>() {

    private val pois = mutableListOf<PoiListItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_poi_list, parent, false)
        return PoiViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PoiViewHolder, position: Int) {
        holder.bind(pois[position])
    }

    fun setPois(poiList: List<PoiListItem>) {
        pois.clear()
        pois.addAll(poiList)
        notifyDataSetChanged()
    }

    inner class PoiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(poi: PoiListItem) {
            itemView.findViewById<TextView>(ResourceIds.poi_list_item_title).text = poi.title

            itemView.findViewById<TextView>(ResourceIds.poi_list_item_description).apply {
                text = poi.description
                // Visibility is set both ways because views are recycled: a row that once hid a
                // blank or whitespace-only description would otherwise stay hidden.
                visibility = if (!poi.description.isBlank()) View.VISIBLE else View.GONE
            }

            Glide.with(itemView).load(poi.iconPath).into(itemView.findViewById<ImageView>(ResourceIds.poi_list_item_icon))

            // The shown distance is the preformatted distanceBasedOnUnit text; the raw distance
            // field is never read here.
            itemView.findViewById<TextView>(ResourceIds.poi_list_item_distance).text = poi.distanceBasedOnUnit

            itemView.setOnClickListener { viewModel.publishZoom(poi.id) }
        }
    }


    override fun getItemCount() = pois.size
}
