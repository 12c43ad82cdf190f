/*
 * RecyclerView adapter that shows a fixed list of Feature items. Each row is inflated from
 * item_feature and bound to the item's name and to an icon that Glide loads from iconPath. The
 * list is kept as given and never changed here, so the item count is simply its size.
 */
package app.features.overview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import galsatia.pgs.com.galsatia.features.maps.model.Feature

class FeatureAdapter(private val items: List<Feature>) :
    RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>() {

    class FeatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Feature) {
            itemView.findViewById<TextView>(ResourceIds.featureName).text = item.name
            // Loading into the same ImageView replaces any earlier request for it, so a recycled
            // row does not show an older item's icon.
            Glide.with(itemView)
                .load(item.iconPath)
                .into(itemView.findViewById<ImageView>(ResourceIds.featureIcon))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_feature, parent, false)
        return FeatureViewHolder(view)
    }

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

}
