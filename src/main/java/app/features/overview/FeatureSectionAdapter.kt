/*
 * Outer RecyclerView adapter for titled sections, where each row holds its own nested list of
 * features backed by a FeatureAdapter. Sections arrive through updateSections, which replaces the
 * whole list and redraws every row. The holder is an inner class so that each bind can reach the
 * adapter's shared recycledViewPool.
 */
package app.features.overview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.itinerary4.FeaturesSection
import app.resources.ResourceIds
import com.appex.oliverstravels.R

class FeatureSectionAdapter : RecyclerView.Adapter<FeatureSectionAdapter.SectionViewHolder>() {

    inner class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: FeaturesSection) {
            itemView.findViewById<TextView>(ResourceIds.sectionTitle).text = item.title

            val featuresList = itemView.findViewById<RecyclerView>(ResourceIds.sectionFeatures)
            // A new FeatureAdapter is made on every bind, so a recycled section row always shows
            // the features of its current section.
            featuresList.adapter = FeatureAdapter(item.features)
            // Nested feature lists share one pool of item views
            featuresList.setRecycledViewPool(recycledViewPool)
        }
    }

    private val sections = ArrayList<FeaturesSection>()
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_features_section, parent, false)
        return SectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        holder.bind(sections[position])
    }

    override fun getItemCount(): Int = sections.size

    fun updateSections(featuresSections: List<FeaturesSection>) {
        sections.clear()
        sections.addAll(featuresSections)
        // No per-item change is computed, so every visible row is bound again.
        notifyDataSetChanged()
    }
}
