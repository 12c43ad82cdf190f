/*
 * Binds TripModel items into list rows and routes row taps to SavedTripsViewModel. Click listeners
 * are attached once per view holder and look up the trip from the holder's current binding
 * position at click time, so recycled rows act on whatever trip they now show. onBindViewHolder
 * restyles each row on every bind, and removeTrip drops an item from the backing list by id and
 * notifies the list.
 */
package trips

import adapters.ListBackedAdapter
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import galsatia.pgs.com.galsatia.features.trips.SavedTripsViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class TripsAdapter(val viewModel: SavedTripsViewModel) : 
ListBackedAdapter<TripModel,TripsAdapter.TripViewHolder>() {
 
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout
                .item_trips_list_itinerary_element, parent, false)
 		val viewHolder = TripViewHolder(view)

     	// Listeners are set at creation rather than at bind, so they never capture a fixed
     	// position.
     	viewHolder.deleteButton.setOnClickListener { 
            onDeleteClicked(viewHolder, this) 
        } 

 		viewHolder.openButton.setOnClickListener { 
            onOpenClicked(viewHolder, this) 
        } 
 
        return viewHolder 
    }

 	private fun onDeleteClicked(viewHolder: TripViewHolder, adapter: TripsAdapter){
 		// bindingAdapterPosition is NO_POSITION while the holder is unbound or its item is pending
 		// removal, so such a click is only logged.
 		val position = viewHolder.bindingAdapterPosition 
        if (position != RecyclerView.NO_POSITION) {
 			val trip = adapter.getItem(position)
 			val referenceNumber = trip.referenceNumber 
 
 			LogUtils.logInfo(TripsAdapter::class.java,
                     "Removing itinerary at pos $position with ref: $referenceNumber")
 
 			if(position < adapter.items.size) {
 				// Deletion is delegated to the view model; this handler leaves items unchanged,
 				// and the row disappears only through removeTrip.
 				adapter.viewModel.deleteTrip(trip)
 			} else {
 				LogUtils.logWarningGeneral("Position higher than adapter items size")
 			}
 		} else {
 			LogUtils.logWarningGeneral("no position while trying to delete")
 		}
     }
 
 	private fun onOpenClicked(viewHolder: TripViewHolder, adapter: TripsAdapter){
        val position = viewHolder.bindingAdapterPosition
         if (
                 position == RecyclerView.NO_POSITION) {
             LogUtils.logWarningGeneral("no position while trying to open")
         } else {
             adapter.getItem(position).let {
                 LogUtils.logInfo(TripsAdapter::class
                         .java, "Open button clicked, tripmode ref:${it
                         .referenceNumber}, isInsp:${it.isInspiration}")
                 // nestingConfiguration is passed unchanged, so it is null for a main trip and the
                 // parent id for a nested one.
                 viewModel.openTrip(it.referenceNumber, it.isInspiration, it.nestingConfiguration)
             }
         }
    }

    override fun onBindViewHolder(viewHolder: TripsAdapter.TripViewHolder, position: Int) {
        val tripModel = getItem(position)
 
        viewHolder.dateView.text = tripModel.date
        viewHolder.titleView.text = tripModel.title
 
         // Both branches set every styled property because a recycled holder keeps the previous
         // item's styling; a row that showed a current trip and then binds a non-current one must
         // get back black text, its default delete button and the open label.
         if (tripModel.isCurrent) {
             viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.accent_color))
             viewHolder.dateView.setTextColor(Color.WHITE)
             viewHolder.titleView.setTextColor(Color.WHITE)

             viewHolder.deleteButton.setBackgroundResource(R.drawable
                     .btn_trips_current_background)
             viewHolder.deleteButton.setTextColor(Color.BLACK)

             viewHolder.openButton.setBackgroundResource(R.drawable.btn_trips_current_background)
             viewHolder.openButton.setText(R.string.current)

             viewHolder.openButton.setTextColor(Color.BLACK)
         } else {
             viewHolder.itemView.background = ContextCompat.getDrawable(viewHolder.itemView
                     .context, R.drawable.shape_my_trips_inactive_background)

             viewHolder.dateView.setTextColor(Color.BLACK)
             viewHolder.titleView.setTextColor(Color.BLACK)

             // Restores the delete button's background and text colors captured when the holder
             // was created.
             viewHolder.resetDeleteButton()

             viewHolder.openButton.setBackgroundResource(R.drawable.button_selector)
             viewHolder.openButton.setText(R.string.open)
             viewHolder.openButton.setTextColor(Color.WHITE)
         }
    }
 
 	fun removeTrip(tripId: Long) {
 		/**
 		 * Finds the trip by id rather than by position.
 		 */
         
 		LogUtils.logInfo(TripsAdapter::class.java,
                 "Want to remove trip from adapter id: $tripId")
 		// For an empty list the range 0..-1 is empty, so nothing is removed. The break means only
 		// the first trip with a matching id is removed.
 		for(currentPos in 0..items.size - 1) {
 			if(items[currentPos].id == tripId) {
 				LogUtils.logInfo(TripsAdapter::class.java, "Item found, removing")
 				items.removeAt(currentPos)
 				// Notifying the exact index updates only that row instead of rebinding the whole
 				// list.
 				notifyItemRemoved(currentPos)
 				break 
 			}
 		}
 	}
 
    class TripViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
         
        val dateView: TextView = itemView.findViewById(R.id.date_tv)
        val titleView: TextView = itemView.findViewById(R.id.title_tv)
         
        val openButton: TextView = itemView.findViewById(R.id.open_btn)
        val deleteButton: TextView = itemView.findViewById(R.id.delete_btn)
        /**
         * Read once from the freshly inflated layout, before any bind changes the button, so these
         * hold the layout's default look.
         */
        private val deleteDefaultBackground = deleteButton.background
        private val deleteDefaultTextColors = deleteButton.textColors

        fun resetDeleteButton() {
            deleteButton.background = deleteDefaultBackground
            deleteButton.setTextColor(deleteDefaultTextColors)
        }
    }
}
