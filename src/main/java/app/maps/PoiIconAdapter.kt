/*
 * Lists point-of-interest menu entries of two kinds: static items with a resource icon and label,
 * and items whose image is loaded from a local path and whose label is text. setPoiIcons replaces
 * the list and rebinds every row. Each row shows a selected marker when isSelected is true. A
 * click calls a view model method, passing the selectedId given when the adapter was built.
 */
package app.maps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.itinerary3.PoiItem
import app.resources.ResourceIds
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import galsatia.pgs.com.galsatia.features.maps.MapViewModel

class PoiIconAdapter(
        private val viewModel: MapViewModel,
        private val selectedId: Long
) : RecyclerView.Adapter<PoiIconAdapter.PoiIconViewHolder>() {

	private val poiIcons = mutableListOf<PoiItem>()

	override fun onBindViewHolder(holder: PoiIconViewHolder, position: Int) {
		holder.bind(poiIcons[position])
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PoiIconViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.item_poi_bottom_menu, parent, false)
	)

	fun setPoiIcons(newPoiIcons: List<PoiItem>) {
		this.poiIcons.clear()
		this.poiIcons.addAll(newPoiIcons)
		notifyDataSetChanged()
	}

	override fun getItemCount() = poiIcons.size

	inner class PoiIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		/**
		 * with(itemView) makes findViewById, context and setOnClickListener act on the row view.
		 */
		fun bind(poiIcon: PoiItem) = with(itemView) {
			when (poiIcon) {
				is PoiItem.StaticPoiIconItem -> findViewById<ImageView>(ResourceIds.poiIconImage).setImageResource(poiIcon.iconResId)
				is PoiItem.PoiIconItem -> Glide.with(this)
						.load(poiIcon.localPath)
						.into(findViewById<ImageView>(ResourceIds.poiIconImage))
			}

			findViewById<TextView>(ResourceIds.poiIconLabel).text = when (poiIcon) {
				is PoiItem.StaticPoiIconItem -> context.getString(poiIcon.labelResId)
				is PoiItem.PoiIconItem -> poiIcon.label
			}

			(findViewById<ImageView>(ResourceIds.poiIconSelected)).visibility = if (poiIcon.isSelected) View.VISIBLE else View.GONE

			setOnClickListener {
				// Static items act on their id; any other item calls togglePoiIcon with selectedId
				// and its own id.
				when (poiIcon) {
					is PoiItem.StaticPoiIconItem -> {
						// Ids -5, -4, -3 and -2 each call a different view model method, and any
						// other id does nothing on click.
						when (poiIcon.id) {
							-5 -> viewModel.resetIcons(selectedId)
							-4 -> viewModel.updateSelectedIcons(selectedId)
							-3 -> viewModel.requestLabelsToggle()
							-2 -> viewModel.toggleSatellite()
						}
					}
					is PoiItem.PoiIconItem -> viewModel.togglePoiIcon(selectedId, poiIcon.id)
				}
			}
		}
	}
}
