/*
 * Backs a RecyclerView bottom menu built from ItineraryButton items, choosing a plain layout for
 * ButtonItem and a messaging layout for Counter items through getItemViewType and
 * onCreateViewHolder. onBindViewHolder loads each icon with Glide, sets the label and click
 * action, then either renders a ButtonItem's ButtonState through applyProgressState or shows a
 * Counter's badge number. Callers replace the whole list with setItems, or change only the first
 * Counter's number with setBadgeCount or updateCounter, and each triggers the matching
 * RecyclerView refresh.
 */
package app.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.itinerary.buttons.ButtonState
import app.itinerary.buttons.BottomMenuItem
import app.itinerary.buttons.ButtonItem
import app.itinerary.buttons.ItineraryButton
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import com.todddavies.components.progressbar.ProgressWheel

class BottomMenuAdapter(var items: List<ItineraryButton>) : RecyclerView.Adapter<BottomMenuAdapter.ButtonViewHolder>() {
    inner class ButtonViewHolder(val rowView: View) : RecyclerView.ViewHolder(rowView)

    companion object {
        /**
         * Runs the button's action; the clicked view is passed in but not read here.
         */
        fun onItemClick(button: ItineraryButton, v: View) {
            button.action.invoke()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ButtonViewHolder {
        // The view type comes from getItemViewType, so 1 means ButtonItem and 2 means Counter; any
        // other value falls back to the plain button layout.
        val inflatedView = LayoutInflater.from(viewGroup.context).inflate(when (type) {
            1 -> R.layout.bottom_menu_button
            2 -> R.layout.bottom_menu_button_messaging
            else -> R.layout.bottom_menu_button
        }, viewGroup, false)

        return ButtonViewHolder(inflatedView)
    }

    private fun createGrayFilter(context: Context): PorterDuffColorFilter {
        val colorFilter = PorterDuff.Mode.SRC_IN
        val grayColorResourceId = android.R.color.darker_gray
        val grayColor = ContextCompat.getColor(context, grayColorResourceId)

        return PorterDuffColorFilter(grayColor, colorFilter)
    }

    override fun onBindViewHolder(viewHolder: ButtonViewHolder, position: Int) {
        val button = items[position]
        val view = viewHolder.rowView

        // The listener is set again on every bind, so a recycled row always fires the action of
        // the button now at its position.
        view.setOnClickListener({ onItemClick(button, view) })

        Glide
                .with(view)
                .load(button.iconUrl)
                .into(view.findViewById<ImageView>(ResourceIds.buttonIcon))
        view.findViewById<TextView>(ResourceIds.buttonTitle).text = button.label

        // Only ButtonItem rows get the progress treatment, and only Counter rows touch the counter
        // view, which appears to exist only in the messaging layout.
        if (button is ButtonItem) {
            applyProgressState(viewHolder.rowView, button.state)
        } else if (button is ItineraryButton.Counter) {
            val counterView = viewHolder.rowView.findViewById<TextView>(ResourceIds.buttonCounter)
            with(counterView) {
                text = button.count.toString()
                // A count of zero or below removes the badge entirely rather than showing "0".
                visibility = if (button.count > 0) View.VISIBLE else View.GONE
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        val button = items[position]

        // The when has no else branch, so it compiles only because these two cases cover every
        // ItineraryButton subtype.
        return when (button) {
            is ButtonItem -> 1
            is ItineraryButton.Counter -> 2
        }
    }

    override fun getItemCount() = items.size

    /**
     * Each state sets the wheel, title and icon from scratch because row views are recycled and
     * may still carry another button's state.
     */
    private fun applyProgressState(containerView: View, state: ButtonState) {
        when (state) {
            ButtonState.Completed -> {
                val progressWheel = containerView.findViewById<ProgressWheel>(ResourceIds.buttonProgress)
                with(progressWheel) {
                    if (isSpinning())
                        stopSpinning()
                    visibility = View.INVISIBLE
                }
                containerView.findViewById<TextView>(ResourceIds.buttonTitle).isEnabled = true
                // Removes any gray tint left by an Idle or InProgress state.
                containerView.findViewById<ImageView>(ResourceIds.buttonIcon).clearColorFilter()
            }
            ButtonState.Idle -> {
                val progressWheel = containerView.findViewById<ProgressWheel>(ResourceIds.buttonProgress)
                with(progressWheel) {
                    if (isSpinning())
                        stopSpinning()
                    visibility = View.INVISIBLE
                }
                containerView.findViewById<TextView>(ResourceIds.buttonTitle).isEnabled = false
                val imageView = containerView.findViewById<ImageView>(ResourceIds.buttonIcon)
                // Idle grays the icon and disables the title, with the wheel hidden.
                imageView.setColorFilter(createGrayFilter(containerView.context))
            }
            is ButtonState.InProgress -> {
                val progressWheel = containerView.findViewById<ProgressWheel>(ResourceIds.buttonProgress)
                with(progressWheel) {
                    // An indeterminate spin is stopped before showing a fixed progress value,
                    // since the two modes share one wheel.
                    if (isSpinning())
                        stopSpinning()
                    setWheelProgress(this, state.percentage)
                    if (!isShown) {
                        visibility = View.VISIBLE
                    }
                }
                val buttonTitle = containerView.findViewById<TextView>(ResourceIds.buttonTitle)
                if (buttonTitle.isEnabled)
                    buttonTitle.isEnabled = false
                val imageView = containerView.findViewById<ImageView>(ResourceIds.buttonIcon)
                // The gray filter is only created when the icon has none yet, avoiding a new
                // filter object on every progress update.
                if (imageView.colorFilter == null)
                    imageView.setColorFilter(createGrayFilter(imageView.context))
            }
            ButtonState.Unavailable -> {
                val progressWheel = containerView.findViewById<ProgressWheel>(ResourceIds.buttonProgress)
                with(progressWheel) {
                    if (!isShown) {
                        visibility = View.VISIBLE
                    }
                    // Unavailable shows an endlessly spinning wheel and leaves the title and icon
                    // as they were.
                    spin()
                }
            }
        }
    }

    // Maps a percentage to wheel degrees, capped at 359.
    private fun setWheelProgress(wheel: ProgressWheel, percentage: Int) {
        // For example, 50 percent gives 0.5 times 360, which is 180 degrees.
        val degrees: Float = percentage.toFloat() / 100 * 360

        // Values at or below 0 become 0 and anything that reaches a full circle becomes 359, so
        // 100 (360 degrees) and 150 both give 359.
        val wheelDegrees: Int = if (percentage <= 100 && degrees <= 360 - 1) {
            if (percentage <= 0) 0 else degrees.toInt()
        } else 359

        wheel.setProgress(wheelDegrees)
    }

    /**
     * The JVM name lets Java code call this without clashing with the generated setter for items.
     */
    @JvmName("setMenuItems")
    fun setItems(menuItems: List<BottomMenuItem>) {
        // Menu items that are not ItineraryButton are dropped, and the full rebind redraws every
        // row.
        items = menuItems.filterIsInstance<ItineraryButton>()
        notifyDataSetChanged()
    }

    fun setBadgeCount(count: Int) = updateCounter(count)

    /**
     * Only the first Counter in the list is updated; it is changed in place and just its row is
     * redrawn. With no Counter the call does nothing and returns null.
     */
    fun updateCounter(count: Int) =
            items.filterIsInstance<ItineraryButton.Counter>()
                    .firstOrNull()
                    ?.let {
                        it.count = count
                        notifyItemChanged(items.indexOf(it))
                    }
}
