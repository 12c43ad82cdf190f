package listeners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import galsatia.pgs.com.galsatia.components.repository.model.nesting.CarouselItinerary
import galsatia.pgs.com.galsatia.features.home.view.MainViewModel

/**
 * The home screen's right drawer: when it opens it lists the nested itineraries of the current
 * trip (the carousel items of MainViewModel's state, without the current one); a tap opens one
 * through onItinerarySelected(id).
 */
class RightDrawerListener(
    private val rightDrawer: View,
    private val onItinerarySelected: (Long) -> Unit
) : DrawerLayout.SimpleDrawerListener() {

    private val list: RecyclerView = rightDrawer.findViewById<RecyclerView>(R.id.right_drawer_list).apply {
        layoutManager = LinearLayoutManager(rightDrawer.context)
    }

    override fun onDrawerOpened(drawerView: View) {
        if (drawerView !== rightDrawer) return
        val activity = rightDrawer.context as? ComponentActivity ?: return
        // The activity created the view model already; the provider returns that instance.
        val state = ViewModelProvider(activity)[MainViewModel::class.java].viewState.value ?: return
        val currentId = state.itineraryData.itinerary.id
        list.adapter = NestedItinerariesAdapter(state.carouselItineraries.orEmpty().filter { it.itinerary.id != currentId })
    }

    private inner class NestedItinerariesAdapter(private val items: List<CarouselItinerary>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_right_drawer_itinerary, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itinerary = items[position].itinerary
            (holder.itemView as TextView).text = itinerary.displayName
            holder.itemView.setOnClickListener { onItinerarySelected(itinerary.id) }
        }

        override fun getItemCount() = items.size
    }
}
