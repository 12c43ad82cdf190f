/*
 * Builds the POI list settings from SettingsData in a fixed order: a title, a sort-by-distance
 * header, one radio row per location and a km/miles toggle. Each item's type field feeds
 * getItemViewType, which picks the layout to inflate. User choices go out through
 * SettingsListener. The adapter restyles the unit buttons itself, but a location's stored checked
 * state changes only when setSettings is called again.
 */
package app.poi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import app.resources.ResourceIds
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.DistanceUnit

class SettingsAdapter(
    private val onSettingsItemClickListener: SettingsListener
) : RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>() {

    private val items = mutableListOf<SettingsItem>()

    /**
     * Rebuilds everything on each call. For example, two locations with selectedLocationId equal
     * to the second give Title, SortDistance, Location(false), Location(true), LengthUnit, which
     * is five items. A null selectedLocationId checks no location.
     */
    fun setSettings(settingsData: SettingsData) {
        this.items.clear()

        items.add(SettingsItem.TitleItem)
        items.add(SettingsItem.SortDistanceItem)
        items.addAll(settingsData.locations.map { location ->
            SettingsItem.LocationItem(
                location = location,
                isChecked = settingsData.selectedLocationId == location.id
            )
        })
        items.add(
            SettingsItem.LengthUnit(
                selectedDistanceUnit = settingsData.selectedDistanceUnit
            )
        )

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
        val layout = when (viewType) {
            TYPE_TITLE -> R.layout.poi_list_settings_title
            TYPE_SORT_DISTANCE -> R.layout.poi_list_settings_sort_distance
            TYPE_LOCATION -> R.layout.poi_list_settings_item
            TYPE_LENGTH_UNIT -> R.layout.poi_list_settings_length_unit
            else -> R.layout.item_drawer_divider
        }

        val itemView = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return SettingsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        val item = items[position]

        // Only location and unit rows need binding; the title and sort rows are static layouts.
        if (item is SettingsItem.LocationItem) {
            holder.itemView.findViewById<RadioButton>(ResourceIds.poi_list_settings_location).apply {
                text = item.location.name
                isChecked = item.isChecked

                // Reports the id without changing item.isChecked, so the stored state stays as
                // built until setSettings rebuilds the list.
                setOnClickListener {
                    onSettingsItemClickListener.onLocationSelected(item.location.id)
                }
            }
        }

        if (item is SettingsItem.LengthUnit) {
            // The bound unit is styled first, then the buttons are wired to restyle themselves
            // before notifying the listener, so the highlight moves at once without waiting for
            // new data.
            updateUnitButtons(holder, item.selectedDistanceUnit)

            holder.itemView.findViewById<Button>(ResourceIds.poi_list_settings_km).setOnClickListener {
                updateUnitButtons(holder, DistanceUnit.KILOMETERS)
                onSettingsItemClickListener.onDistanceUnitSelected(DistanceUnit.KILOMETERS)
            }

            holder.itemView.findViewById<Button>(ResourceIds.poi_list_settings_miles).setOnClickListener {
                updateUnitButtons(holder, DistanceUnit.MILES)
                onSettingsItemClickListener.onDistanceUnitSelected(DistanceUnit.MILES)
            }
        }
    }

    /**
     * For kilometres or miles, exactly one button ends up highlighted; any other unit leaves both
     * buttons styled as they were.
     */
    private fun updateUnitButtons(holder: RecyclerView.ViewHolder, distanceUnit: DistanceUnit) {
        when (distanceUnit) {
            DistanceUnit.KILOMETERS -> {
                holder.itemView.findViewById<Button>(ResourceIds.poi_list_settings_km).styleButton(selected = true)
                holder.itemView.findViewById<Button>(ResourceIds.poi_list_settings_miles).styleButton(selected = false)
            }

            DistanceUnit.MILES -> {
                holder.itemView.findViewById<Button>(ResourceIds.poi_list_settings_km).styleButton(selected = false)
                holder.itemView.findViewById<Button>(ResourceIds.poi_list_settings_miles).styleButton(selected = true)
            }

            else -> Unit
        }
    }

    /**
     * Selection swaps accent and white between background and text, so the two buttons always
     * appear as inverses.
     */
    private fun Button.styleButton(selected: Boolean) {
        setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (selected) R.color.accent_color else R.color.white
            )
        )
        setTextColor(
            ContextCompat.getColor(
                context,
                if (selected) R.color.white else R.color.accent_color
            )
        )
    }

    override fun getItemCount() = items.size

    /**
     * The view type comes straight from the item, which keeps the inflated layout matched to what
     * onBindViewHolder expects at that position.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    class SettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface SettingsListener {
        fun onDistanceUnitSelected(distanceUnit: DistanceUnit)
        fun onLocationSelected(locationId: Int)
    }

    /**
     * Each subtype fixes its own view type constant, so an item and its layout cannot disagree.
     */
    sealed class SettingsItem(val type: Int) {

        object TitleItem : SettingsItem(TYPE_TITLE)

        object SortDistanceItem : SettingsItem(TYPE_SORT_DISTANCE)

        data class LocationItem(
            val location: Location,
            val isChecked: Boolean
        ) : SettingsItem(TYPE_LOCATION)

        data class LengthUnit(
            val selectedDistanceUnit: DistanceUnit
        ) : SettingsItem(TYPE_LENGTH_UNIT)
    }

    companion object {
        // View types; any other value inflates a divider
        private const val TYPE_TITLE = 1
        private const val TYPE_SORT_DISTANCE = 2
        private const val TYPE_LOCATION = 3
        private const val TYPE_LENGTH_UNIT = 4
    }
}
