/*
 * Lists an itinerary's main features as icons, with an extra "See all" entry that opens the full
 * feature list. The list is fixed when the adapter is built and is never replaced afterwards. The
 * view type only decides whether an icon is tinted white. The "See all" row takes over click and
 * touch handling, and every other row clears both, because holders are recycled between rows.
 */
package app.maps

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.viewmodel.FeatureListener
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import galsatia.pgs.com.galsatia.features.maps.model.Feature
import galsatia.pgs.com.galsatia.features.maps.model.NestedItinerary

open class FeatureAdapter(
        private val viewModel: FeatureListener,
        private val nestedItinerary: NestedItinerary,
        private val showAllItem: Boolean = false
) : RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>() {

    /**
     * Only main features are kept, then a "See all" entry is appended if the itinerary has any
     * features at all, even if none are main; 5 features with 2 main give 3 items, and 0 features
     * give 0 items.
     */
    private val items: List<Feature> = nestedItinerary.features.filter { it.isMain }.let {
        if (nestedItinerary.features.isNotEmpty())
            it + Feature("See all", "See all", true)
        else
            it
    }

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        holder.bind(items[position], getItemViewType(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_main_feature, parent, false)
        return FeatureViewHolder(view)
    }

    /**
     * With showAllItem, every row but the last is type 1, so 3 items give types 1, 1, 0; without
     * it, every row is type 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (showAllItem && position != items.size - 1) 1 else 0
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class FeatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(feature: Feature, type: Int) {
            // Type 1 casts the row's root view to ImageView and tints it white; both types use the
            // same layout.
            if (type == 1) {
                (itemView as ImageView).imageTintList = ColorStateList.valueOf(itemView.context.getColor(R.color.white))

            }
            // The appended entry is recognised by its iconPath being "See all"; it shows the next
            // arrow and opens all features for this nested itinerary.
            if (feature.iconPath == "See all") {
                Glide.with(itemView)
                        .load(R.drawable.ic_next)
                        .into(itemView.findViewById<ImageView>(ResourceIds.featureIcon))
                itemView.setOnClickListener { viewModel.showAllFeatures(nestedItinerary.nestedItineraryId) }
                // Asks the parent not to intercept this touch, so a scrolling parent does not take
                // the gesture; returning false lets normal click handling still run.
                itemView.setOnTouchListener { v, _ ->
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    false
                }

            } else {
                Glide.with(itemView)
                    .load(feature.iconPath)
                        .into(itemView.findViewById<ImageView>(ResourceIds.featureIcon))
                // Cleared because holders are recycled, and a holder that showed "See all" would
                // otherwise keep that row's click and touch handlers.
                itemView.setOnClickListener(null)
                itemView.isClickable = false
                itemView.setOnTouchListener(null)

            }
        }

    }
}
