/*
 * Backs the navigation drawer's ListView with a mutable list of menu entries, dividers and
 * itinerary rows. The constructor builds a fixed menu, either four page links or the full
 * ten-entry menu. insertItineraries, also reached through setItems, later splices itinerary rows
 * into that list and notifies the view. getView picks one of three layouts from each entry's
 * fields, and isEnabled keeps dividers from being clicked.
 */
package galsatia.pgs.com.galsatia.components.drawer

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.appex.oliverstravels.R

class DrawerAdapter(context: Context, showPagesOnly:Boolean) : BaseAdapter() {

    private val inflater: LayoutInflater
    private val items: MutableList<DrawerItemModel>
    /**
     * Itinerary rows go in at this index. In the full menu that is just after the load-new entry
     * and before view-all. In the four-entry page menu it equals the size, so rows are appended at
     * the end.
     */
    private val insertPosition = 4

    data class DrawerItemModel(val textResId: Int, val imageResId: Int? = null, val id: Long = -1, val refCode: String? = null,
                               val label: String? = null, val isInspiration: Boolean = false, val nestingConfiguration: Long? = null) {
        /** A recent trip; parentId is the trip a nested one belongs to. */
        constructor(textResId: Int, itineraryId: Long, name: String?, referenceCode: String?, isMain: Boolean, parentId: Long?) :
                this(textResId, null, itineraryId, referenceCode, name, false, if (isMain) null else parentId)
        val referenceCode get() = refCode
        val name get() = label
        /**
         * True whenever nestingConfiguration is null, so a row built as non-main with a null
         * parentId still reads as main.
         */
        val isMain get() = nestingConfiguration == null
    }

    init {
        // The context must be an Activity, since any other Context fails this cast.
        this.inflater = (context as Activity).layoutInflater

        items = if(showPagesOnly)
            listOf(
                DrawerItemModel(R.string.menu_faq),
                DrawerItemModel(R.string.menu_terms),
                DrawerItemModel(R.string.menu_privacy_policy),
                DrawerItemModel(R.string.menu_about_us)
            ).toMutableList()
        else
            listOf(
                DrawerItemModel(R.string.menu_refresh, R.drawable.ic_refresh),
                DrawerItemModel(R.string.menu_settings, R.drawable.ic_settings),
                DrawerItemModel(R.string.divider),
                DrawerItemModel(R.string.menu_load_new, R.drawable.ic_load),
                DrawerItemModel(R.string.menu_view_all),
                DrawerItemModel(R.string.divider),
                DrawerItemModel(R.string.menu_faq),
                DrawerItemModel(R.string.menu_terms),
                DrawerItemModel(R.string.menu_privacy_policy),
                DrawerItemModel(R.string.menu_about_us)
            ).toMutableList()
    }

    override fun getItem(position: Int): DrawerItemModel {
        return items[position]
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Ids come from the text resource, so entries that share one, such as both dividers, report
     * the same id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).textResId.toLong()
    }

    fun setItems(itineraries: List<DrawerItemModel>) = insertItineraries(itineraries)

    fun insertItineraries(itineraries: List<DrawerItemModel>) {
        // Only rows carrying the menu_previous_itinerary text resource are dropped here; rows with
        // any other textResId stay in the list.
        items.retainAll { it.textResId != R.string.menu_previous_itinerary }

        val showViewAll = itineraries.size > 0
        // An empty list removes the view-all entry, and the insert below then adds nothing.
        if(!showViewAll){
            items.retainAll { it.textResId != R.string.menu_view_all }
        }

        // Example: the full menu with two itineraries gives refresh, settings, divider, load new,
        // the two itinerary rows, and then view all at index 6.
        items.addAll(insertPosition, itineraries)
        notifyDataSetChanged()
    }

    /**
     * A new view is inflated on every call and convertView is not reused. The divider check runs
     * first, so an entry with the divider text always renders as a divider.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        val item = getItem(position)

        if (item.textResId == R.string.divider) {
            view = inflater.inflate(R.layout.item_drawer_divider, parent, false)
        }else if (item.id != -1L) {
            view = inflater.inflate(R.layout.item_drawer_itinerary, parent, false)
            val itinerary = getItem(position)
            view.findViewById<TextView>(R.id.textView).text = itinerary.label

            if(itinerary.nestingConfiguration != null){
                view.findViewById<FrameLayout>(R.id.rootItem).setBackgroundColor(
                        view.context.getColor(R.color.drawer_itinerary_background_nested))
            }
        } else {
            view = inflater.inflate(R.layout.item_drawer, parent, false)
            val drawerItem = getItem(position)
            view.findViewById<TextView>(R.id.textView).setText(drawerItem.textResId)
            if (drawerItem.imageResId != null) {
                view.findViewById<ImageView>(R.id.imageView).setImageResource(drawerItem.imageResId)
            } else {
                view.findViewById<ImageView>(R.id.imageView).visibility = View.GONE
            }
        }
        return view
    }

    override fun isEnabled(position: Int): Boolean {
        return getItem(position).textResId != R.string.divider
    }
}
