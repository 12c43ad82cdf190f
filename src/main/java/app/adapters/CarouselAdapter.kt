/*
 * Fills a RecyclerView carousel with one card per CarouselItinerary, inflating the same item
 * layout for every position. Each view holder looks up its title, logo, background and countdown
 * timer views once, and bind fills them from the item at that position.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import galsatia.pgs.com.galsatia.components.repository.model.nesting.CarouselItinerary
import galsatia.pgs.com.galsatia.features.home.view.custom.TimerView

class CarouselAdapter(val itineraries: List<CarouselItinerary>)
    : RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {
    inner class CarouselViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText = view.findViewById<TextView>(R.id.item_text)
        val logoImage = view.findViewById<ImageView>(R.id.item_logo_image)
        val backgroundImage = view.findViewById<ImageView>(R.id.item_background_image)
        val timer = view.findViewById<TimerView>(R.id.item_timer)

        fun bind(item: CarouselItinerary) {
            titleText.text = item.itinerary.title
            // When a path is null the Glide request is cleared, so a recycled card does not keep
            // showing the previous item's image.
            item.logoPath?.let { Glide.with(logoImage).load(it).into(logoImage) }
                ?: Glide.with(logoImage).clear(logoImage)
            item.backgroundPath?.let { Glide.with(backgroundImage).load(it).into(backgroundImage) }
                ?: Glide.with(backgroundImage).clear(backgroundImage)
            // Nested itineraries hide the timer; all others show it and start a countdown for that
            // itinerary.
            if (item.itinerary.isNested) {
                timer.visibility = View.GONE
            } else {
                timer.visibility = View.VISIBLE
                timer.startItineraryCountdown(item.itinerary)
            }
        }
    }

    override fun getItemCount() = itineraries.size

    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
        holder.bind(itineraries[position])
    }

    /**
     * Ids follow the position rather than the item, so they change whenever items move.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselAdapter.CarouselViewHolder {
        return CarouselViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_carousel_item, parent, false))
    }
}
