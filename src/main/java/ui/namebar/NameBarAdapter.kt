/*
 * Shows a row of names in a RecyclerView, drawing one item with the current layout and the rest
 * with the other layout according to each item's state. Binding sets the text, pads it so the
 * first and last names can sit centred in a container of the given width, and attaches a click
 * handler. A click posts NameBarItemClickedEvent on the default EventBus, then setCurrentItem
 * swaps the two items' states and redraws the list.
 */
package ui.namebar

import android.content.Context
import android.graphics.Rect
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import org.greenrobot.eventbus.EventBus
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class NameBarAdapter(private var items: List<NameBarItem>?,
                     private val containerWidth: Int,
                     private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set while binding whichever item is in the current state, and by setCurrentItem. It starts
     * at 0, so a click on item 0 before that changes nothing.
     */
    private var selectedPosition: Int = 0

    private var previousPosition: Int = 0

    /**
     * No notify call is made here, so the view shows the new list only after a later refresh.
     */
    fun setItems(nameBarItems: List<NameBarItem>) {
        this.items = nameBarItems
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    /**
     * The view type is the item's state, so a state change switches the inflated layout on the
     * next bind.
     */
    override fun getItemViewType(position: Int): Int {
        return items!![position].state
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Read from the holder at bind time and captured by the click listener below.
        val adapterPosition = holder.adapterPosition
        var textView: TextView? = null
        val itemViewType = holder.itemViewType
        val item = items!![adapterPosition].name
        when (itemViewType) {
            NameBarItem.STATE_CURRENT -> {
                // selectedPosition follows whichever current-state item was bound last.
                selectedPosition = adapterPosition
                textView = (holder as CurrentViewHolder).textView
            }
            NameBarItem.STATE_OTHER -> textView = (holder as OtherViewHolder).textView
        }

        textView!!.text = item
        applyEdgePadding(position, textView)
        holder.itemView.setOnClickListener {
            LogUtils.logDebug(this.javaClass, "Item clicked! Position:" +
                    adapterPosition)
            EventBus.getDefault()
                    .post(NameBarItemClickedEvent(adapterPosition))

            setCurrentItem(adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        when (viewType) {
            NameBarItem.STATE_CURRENT -> {
                view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_inspirations_namesbar_item_current, parent, false)
                return CurrentViewHolder(view)
            }
            NameBarItem.STATE_OTHER -> {
                view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_inspirations_namesbar_item_other, parent, false)
                return OtherViewHolder(view)
            }
            else -> {
                view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_inspirations_namesbar_item_other, parent, false)
                return OtherViewHolder(view)
            }
        }
    }

    inner class CurrentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The inflated layout's root is used as the TextView directly.
         */
        val textView: TextView = itemView as TextView

    }

    inner class OtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textView: TextView = itemView as TextView

    }

    // The first and last items are padded so their text can be centred in the container.
    private fun applyEdgePadding(position: Int, textView: TextView) {
        // Example: containerWidth 1000 and text width 200 give the first item a start padding of
        // 400, so its text spans 400 to 600.
        val textBounds = Rect()
        val textPaint = textView.paint
        val text = textView.text.toString()
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        val width = textPaint.measureText(text).toInt()
        val itemPaddingStart = mContext.resources.getDimension(R.dimen.namebar_item_padding).toInt()
        val itemPaddingEnd = mContext.resources.getDimension(R.dimen.namebar_item_padding).toInt()
        when (position) {
            0 -> textView.setPadding((containerWidth - width) / 2, 0, itemPaddingEnd, 0)
            // With a single item, position 0 matches first, so only its start padding is centred.
            itemCount - 1 -> textView.setPadding(itemPaddingStart, 0, (containerWidth - width) / 2, 0)
            else -> textView.setPadding(itemPaddingStart, 0, itemPaddingEnd, 0)
        }
    }

    /**
     * A click on the item that is already current is ignored. Otherwise the new item becomes
     * current and the previous one other, and notifyDataSetChanged rebinds every row so both get
     * their new layouts.
     */
    fun setCurrentItem(position: Int) {
        if (position != selectedPosition) {
            LogUtils.logDebug(NameBarAdapter::class.java, "Changing current active item to:" + position)
            previousPosition = selectedPosition
            selectedPosition = position
            items!![selectedPosition].state = NameBarItem.STATE_CURRENT
            items!![previousPosition].state = NameBarItem.STATE_OTHER
            this.notifyDataSetChanged()
        }
    }

}
