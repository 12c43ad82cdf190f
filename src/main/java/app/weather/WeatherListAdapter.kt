/*
 * Builds and binds the rows of an expandable list of up to five days of weather for a
 * RecyclerView. The constructor turns the forecast into one flat items list of day groups, with at
 * most one day expanded. An expanded day has its child row right after its group, while a
 * collapsed group keeps its child row in its child field. Clicks on group or child rows move that
 * child between the list and the field, then notify the RecyclerView. A divider and a footer
 * always end the list; the footer shows the last update time and drives a refresh through the
 * activity.
 */
package app.weather

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import app.itinerary3.TemperatureFormatter
import app.itinerary4.DateFormats
import app.weather.viewmodel.ItineraryWeatherViewModel

import com.appex.oliverstravels.R

import network.NetworkMonitor

import java.util.Locale
import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import galsatia.pgs.com.galsatia.features.weather.model.forecast.DayForecast
import galsatia.pgs.com.galsatia.features.weather.model.forecast.Forecast
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherItemActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.LastUpdateView

/**
 * Temperatures in the forecasts are treated as Celsius and converted only when the view model's
 * scale is not Celsius.
 */
class WeatherListAdapter(
    val activity: WeatherItemActivity,
    private val weatherViewModel: ItineraryWeatherViewModel,
    weatherForecast: Forecast,
    var lastUpdatedMillis: Long,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Flat row list: group rows, at most one child row right after its group, then the divider and
     * footer as the last two rows.
     */
    val items: MutableList<GroupItem> = ArrayList()
    /**
     * Day labels seen while grouping, used to spot a forecast that belongs to a day already
     * started and to stop after five days.
     */
    private val dayNames = ArrayList<String>()

    private var firstGroupLabelsHidden = false
    /**
     * Read by the footer bind to choose between the loading state and the last update time; set by
     * a refresh click and cleared by stopRefreshing or the offline error.
     */
    var refreshing = false
    /**
     * The footer holder last bound; refresh clicks and the offline error use it, so a footer must
     * have been bound first.
     */
    private var footerHolder: FooterViewHolder? = null
    /**
     * The zone's rules are kept, so every hour below uses the offset in force at that time,
     * daylight saving included. An unknown id makes TimeZone fall back to GMT.
     */
    private val timeZone: DateTimeZone = DateTimeZone.forTimeZone(
        weatherForecast.timezone
            ?.let { TimeZone.getTimeZone(it) }
            ?: TimeZone.getDefault()
    )

    /**
     * The list is built once here; later changes only move child rows in and out of items.
     */
    init {
        val now = DateTime.now(timeZone)

        // Groups the upcoming forecasts by day (at most five days); the first day starts expanded
        var groupI = -1
        var lastForecasts = ArrayList<DayForecast>()
        var lastText: String? = null
        // A null forecast list throws here; forecasts at or before now are skipped.
        for (forecast in weatherForecast.forecasts!!) {
            if (forecast.toDateTime(timeZone) > now) {
                val text = DateFormats.weekdayDayMonthFormat.print(forecast.toDateTime(timeZone))
                // A repeated label appends to the list being built for the current day.
                if (text in dayNames) {
                    lastForecasts.add(forecast)
                    continue
                }
                // The sixth new day ends the loop, and none of its forecasts is kept.
                if (dayNames.size >= 5) {
                    break
                }
                dayNames.add(text)
                // Trace: day 1 adds its group at index 0. Day 2 first adds day 1's child at index
                // 1, so day 1 starts expanded, then adds its own group at index 2.
                if (lastText != null && groupI == 0) {
                    items.add(GroupItem(TYPE_ITEM, lastText, lastForecasts))
                }
                items.add(GroupItem(TYPE_GROUP, text))

                // From day 3 on, each earlier group k sits at index k+1 because day 1's child
                // takes index 1. Day 3 (groupI 1) therefore gives items[2], day 2's group, its
                // child.
                if (lastText != null && groupI > 0) {
                    items[groupI + 1].child = GroupItem(TYPE_ITEM, lastText, lastForecasts)
                }
                lastForecasts = ArrayList()
                groupI++
                lastForecasts.add(forecast)
                lastText = text
            }
        }
        // The last day is stored collapsed. With a single day, items is just that group, so even
        // the first day starts collapsed.
        if (lastForecasts.isNotEmpty()) {
            items[items.size - 1].child = GroupItem(TYPE_ITEM, lastText!!, lastForecasts)
        }
        // Drops the last day when none of its forecasts is from 7am on
        var hasChildForecasts = false
        // More than one row means at least two days, so groupI+1 is the last group's index and its
        // child is always set by the step above.
        if (items.size > 1) {
            for (childForecast in items[groupI + 1].child!!.forecasts!!) {
                if (childForecast.toDateTime(timeZone).hourOfDay >= 7) {
                    hasChildForecasts = true
                    break
                }
            }
            if (!hasChildForecasts) {
                // Removing the group also drops its stored child. For example, a last day with
                // forecasts only at 1am and 4am is dropped.
                items.removeAt(items.size - 1)
            }
        }
        // These two rows are added even when no forecast lies in the future, so the list always
        // has at least two rows.
        items.add(GroupItem(TYPE_DIVIDER, null))
        items.add(GroupItem(TYPE_FOOTER, null))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A null scale value counts as not Celsius, so temperatures then show in Fahrenheit.
        val isCelsius = weatherViewModel.temperatureScale.value?.first == TemperatureScale.CELSIUS

        if (item.type == TYPE_GROUP) {
            val groupViewHolder = holder as GroupViewHolder
            groupViewHolder.item = item
            groupViewHolder.titleView.text = item.text
            // When the first group starts expanded, its icon and temperature are hidden on its
            // first bind only. After that the child rule below decides.
            if (position == 0 && !firstGroupLabelsHidden && item.child == null) {
                hideGroupLabels(groupViewHolder)
                firstGroupLabelsHidden = true
            } else if (item.child == null) {
                hideGroupLabels(groupViewHolder)
            } else {
                showGroupLabels(groupViewHolder)
            }

            groupViewHolder.itemView.setOnClickListener { onGroupClick(item, groupViewHolder, it) }

            var forecasts: List<DayForecast>? = null
            // An expanded group has a null child, so the !! throws and the forecasts come from the
            // child row right after it. The divider and footer guarantee that next index exists.
            try {
                forecasts = items[position].child!!.forecasts
            } catch (e: Exception) {
                if (items[position + 1].type == TYPE_ITEM) {
                    forecasts = items[position + 1].forecasts
                }
            }
            if (forecasts != null) {
                var temp: Int
                var icon: String?
                var hourOfDay: Int

                // The first day's summary uses the next-morning pick, and every later day uses the
                // first forecast after noon.
                var forecast = if (position == 0) {
                    forecasts.findNextMorningForecast(timeZone)
                } else {
                    forecasts.findFirstForecastAfterNoon(timeZone)
                }
                if (forecast != null) {
                    temp = forecast.temp
                    icon = forecast.icon
                    hourOfDay = forecast.toDateTime(timeZone).hourOfDay
                } else {
                    // Fallback to the middle forecast: with 5 or 4 forecasts this is index 2.
                    forecast = forecasts[forecasts.size / 2]

                    hourOfDay = forecast.toDateTime(timeZone).hourOfDay
                    temp = forecast.temp
                    icon = forecast.icon
                }

                if (icon != null) {
                    groupViewHolder.iconGroup.setImageResource(
                        groupViewHolder.iconGroup.context.getWeatherIconResId(
                            hourOfDay,
                            icon
                        )
                    )
                }

                // The temperature is passed as Celsius; bindGroupTemperature does the conversion.
                bindGroupTemperature(groupViewHolder, temp, isCelsius)
            }
        } else if (item.type == TYPE_ITEM) {
            val itemViewHolder = holder as ItemViewHolder
            itemViewHolder.bind(item)
            itemViewHolder.itemView.setOnClickListener { onCollapseClick(position, it) }
            // All six slots are hidden first, because a recycled holder may still show slots from
            // another day; bindChild shows only the slots that have a forecast.
            setChildVisibility(itemViewHolder, View.INVISIBLE)
            val forecasts = item.forecasts
            if (forecasts != null) {
                // Forecasts that fall in the same slot overwrite each other, so the last one wins.
                // For example, 9am and 11am both go to slot 2.
                for (forecast in forecasts) {
                    var temp: Int = forecast.temp
                    if (!isCelsius) {
                        temp = TemperatureFormatter.instance.celsiusToFahrenheit(temp)
                    }
                    bindChild(itemViewHolder, temp, forecast.toDateTime(timeZone).hourOfDay, forecast)
                }
            }
        } else if (item.type == TYPE_FOOTER) {
            // Kept so a refresh click and the offline error can reach the footer views later.
            footerHolder = holder as FooterViewHolder
            footerHolder?.lastUpdateView?.setRefreshIconClickListener(null)
            footerHolder?.lastUpdateView?.setRefreshIconClickListener { view -> onRefreshClick(view) }
            // Rebinding while refreshing keeps the loading indicator instead of showing the old
            // time.
            if (!refreshing) {
                bindFooter(footerHolder!!, lastUpdatedMillis)
            } else {
                startFooterRefresh(footerHolder!!)
            }
        }
    }

    /**
     * Any view type other than group, divider or footer inflates a child row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater =
            parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (viewType == TYPE_GROUP) {
            val view = inflater.inflate(R.layout.item_weather_list_group_element, parent, false)
            return GroupViewHolder(view)
        } else if (viewType == TYPE_DIVIDER) {
            val view = inflater.inflate(R.layout.view_weather_list_footer_divider, parent, false)
            return FooterDividerViewHolder(view)
        } else if (viewType == TYPE_FOOTER) {
            val view = inflater.inflate(R.layout.view_weather_list_footer, parent, false)
            return FooterViewHolder(view)
        } else {
            val view: View = inflater.inflate(R.layout.item_weather_list_element, parent, false)
            return ItemViewHolder(view)
        }
    }

    private fun collapseFromGroup(holder: GroupViewHolder, groupItem: GroupItem) {
        // LOCK lives in the companion object, so it is shared by every adapter instance.
        synchronized(LOCK) {
            // GroupItem is not a data class, so indexOf finds the row by reference and gets its
            // current index, even if rows moved since the bind.
            var position = items.indexOf(holder.item)
            position++
            if (items.size > position && items[position].type == TYPE_ITEM) {
                // The removed child row is stored back on the group, which is what marks the group
                // as collapsed.
                groupItem.child = items.removeAt(position)
                notifyItemRangeRemoved(position, 1)
                notifyItemChanged(position - 1)
            }
        }
    }

    fun expandGroup(groupViewHolder: GroupViewHolder, item: GroupItem) {
        synchronized(this) {
            // Collapses every expanded group before expanding this one
            var i = 0
            // The last row is the footer and can never be a child row, so it is left out.
            val size = items.size - 1
            while (i < size) {
                if (items[i].type == TYPE_ITEM) {
                    // A child row always sits right after its group, so i - 1 is that group.
                    collapseGroupUnlocked(items[i - 1], i - 1)
                }
                i++
            }
            // The index is looked up only after the collapse loop, because removing another day's
            // child can shift this group.
            var index = items.indexOf(groupViewHolder.item)
            index++
            if (item.child != null) {
                items.add(index, item.child!!)
            }
            // Clearing child marks the group as expanded for the bind and click logic.
            item.child = null
            notifyItemRangeInserted(index, 1)
            notifyItemChanged(index)
        }
    }

    private fun collapseGroup(groupItem: GroupItem, position: Int) {
        synchronized(LOCK) {
            collapseGroupUnlocked(groupItem, position)
        }
    }

    // Hour shown for the three-hour slot that contains the given hour
    fun getHourSlotOffset(hourOfDay: Int): Int {
        return when {
            hourOfDay < 9 -> 7
            hourOfDay in 9..11 -> 10
            hourOfDay in 12..14 -> 13
            hourOfDay in 15..17 -> 16
            hourOfDay in 18..20 -> 19
            else -> 22
        }
    }

    /**
     * Uses the same hour boundaries as getHourSlotOffset, so the hour label and the slot must
     * change together.
     */
    private fun getChildViews(holder: ItemViewHolder, hourOfDay: Int): ChildViews {
        return when {
            hourOfDay < 9 -> ChildViews(holder.temp1, holder.hour1, holder.icon1, holder.forecast1)
            hourOfDay in 9..11 -> ChildViews(holder.temp2, holder.hour2, holder.icon2, holder.forecast2)
            hourOfDay in 12..14 -> ChildViews(holder.temp3, holder.hour3, holder.icon3, holder.forecast3)
            hourOfDay in 15..17 -> ChildViews(holder.temp4, holder.hour4, holder.icon4, holder.forecast4)
            hourOfDay in 18..20 -> ChildViews(holder.temp5, holder.hour5, holder.icon5, holder.forecast5)
            else -> ChildViews(holder.temp6, holder.hour6, holder.icon6, holder.forecast6)
        }
    }

    private fun bindFooter(holder: FooterViewHolder, lastUpdated: Long) {
        holder.lastUpdateView.hideLoading()
        holder.lastUpdateView.setLastUpdate(lastUpdated)
    }

    /**
     * Takes no lock itself: it runs either under expandGroup's lock or inside collapseGroup.
     */
    private fun collapseGroupUnlocked(groupItem: GroupItem, position: Int) {
        if (items.size > position + 1 && items[position + 1].type == TYPE_ITEM) {
            groupItem.child = items.removeAt(position + 1)
            notifyItemRangeRemoved(position + 1, 1)
            notifyItemChanged(position)
        }
    }

    /**
     * A group with no stored child is expanded, so a click collapses it and shows its summary
     * labels. Otherwise the click expands it, hides the labels, and collapses any other open day.
     */
    private fun onGroupClick(item: GroupItem, holder: GroupViewHolder, v: View) {
        if (item.child == null) {
            showGroupLabels(holder)
            collapseFromGroup(holder, item)
        } else {
            hideGroupLabels(holder)
            expandGroup(holder, item)
        }
    }

    /**
     * The position was captured at bind time, and its group is the row just above. Any exception,
     * such as an out-of-range index, is logged and not thrown.
     */
    private fun onCollapseClick(position: Int, v: View) {
        try {
            collapseGroup(items[position - 1], position - 1)
        } catch (e: Exception) {
            LogUtils.logThrowable(e)
        }
    }

    private fun onRefreshClick(v: View) {
        refreshing = true
        startFooterRefresh(footerHolder!!)
        // When connected, the loading state lasts until stopRefreshing is called. Offline, the
        // error follows after 200 ms.
        if (NetworkMonitor.instance.hasConnectedNetwork()) {
            activity.startWeatherService(true)
        } else {
            footerHolder!!.lastUpdateView.postDelayed({
                showRefreshError()
            }, 200)
        }
    }

    private fun showRefreshError() {
        refreshing = false
        // Rebinds the footer with the unchanged timestamp and shows a short network error toast.
        val holder = this.footerHolder!!
        bindFooter(holder, lastUpdatedMillis)
        val context = holder.lastUpdateView.context
        Toast.makeText(
            activity.applicationContext,
            context.resources.getString(R.string.error_network),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun setHourText(txtHour: TextView, hourOfDay: Int) {
        // Called only with slot hours, so it produces 7am, 10am, 1pm, 4pm, 7pm or 10pm.
        txtHour.text = if (hourOfDay >= 13) {
            "${hourOfDay - 12}pm"
        } else if (hourOfDay == 12) {
            "12pm"
        } else {
            "${hourOfDay}am"
        }
    }

    private fun startFooterRefresh(holder: FooterViewHolder) {
        holder.lastUpdateView.showLoading()
    }

    /**
     * The last row is the footer, and rebinding it reads lastUpdatedMillis. A caller with new data
     * sets that field before calling this.
     */
    fun stopRefreshing() {
        if (items.isEmpty()) {
            return
        }
        refreshing = false
        notifyItemChanged(items.size - 1)
    }

    private fun setChildVisibility(holder: ItemViewHolder, visibility: Int) {
        holder.forecast1.visibility = visibility
        holder.forecast2.visibility = visibility
        holder.forecast3.visibility = visibility
        holder.forecast4.visibility = visibility
        holder.forecast5.visibility = visibility
        holder.forecast6.visibility = visibility
    }

    /**
     * Takes Celsius and converts it for Fahrenheit, printing an integer followed by the degree
     * sign.
     */
    private fun bindGroupTemperature(holder: GroupViewHolder, temperature: Int, celsius: Boolean) {
        if (celsius) {
            holder.tempView.text =
                String.format(Locale.getDefault(), "%d%s", temperature, DEGREE_SIGN)
        } else {
            holder.tempView.text = String.format(
                Locale.getDefault(),
                "%d%s",
                TemperatureFormatter.instance.celsiusToFahrenheit(temperature),
                DEGREE_SIGN
            )
        }
    }

    /**
     * Expects temp already in the display scale, unlike bindGroupTemperature.
     */
    private fun bindChild(
        holder: ItemViewHolder,
        temp: Int,
        hourOfDay: Int,
        forecast: DayForecast,
    ) {
        val childViews = getChildViews(holder, hourOfDay)
        childViews.tempView.text = String.format(Locale.getDefault(), "%s%s", temp.toString(), DEGREE_SIGN)
        // The label shows the slot's hour, not the forecast's own hour: a 14:00 forecast reads
        // 1pm.
        setHourText(childViews.hourView, getHourSlotOffset(hourOfDay))
        val icon = forecast.icon
        if (icon != null) {
            val context = childViews.iconView.context
            childViews.iconView.setImageResource(
                context.getWeatherIconResId(
                    hourOfDay,
                    icon
                )
            )
        }
        // Makes visible the one slot that setChildVisibility hid for this bind.
        childViews.forecastView.visibility = View.VISIBLE
    }

    private fun hideGroupLabels(holder: GroupViewHolder) {
        holder.iconGroup.visibility = View.INVISIBLE
        holder.tempView.visibility = View.INVISIBLE
    }

    private fun showGroupLabels(holder: GroupViewHolder) {
        holder.iconGroup.visibility = View.VISIBLE
        holder.tempView.visibility = View.VISIBLE
    }

    /**
     * Group rows use text only. Child rows carry their day's forecasts. A collapsed group keeps
     * its detached child row in child, and an expanded group has null there.
     */
    class GroupItem(val type: Int, val text: String?) {

        var forecasts: List<DayForecast>? = null
        var child: GroupItem? = null

        constructor(type: Int, text: String, forecasts: List<DayForecast>)
                : this(type, text) {
            this.forecasts = forecasts
        }
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tempView: TextView = itemView.findViewById(R.id.txtTemp3)
        val titleView: TextView = itemView.findViewById(R.id.text_weather_item_group_title)
        val iconGroup: ImageView = itemView.findViewById(R.id.iconGroup)
        /**
         * The row last bound to this holder, used at click time to find the group's current index.
         */
        var item: GroupItem? = null
    }

    /**
     * The six numbered slots cover the hour bands before 9, 9 to 11, 12 to 14, 15 to 17, 18 to 20,
     * and 21 on.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val temp1: TextView = view.findViewById(R.id.temp1)
        val temp2: TextView = view.findViewById(R.id.temp2)
        val temp3: TextView = view.findViewById(R.id.temp3)
        val temp4: TextView = view.findViewById(R.id.temp4)
        val temp5: TextView = view.findViewById(R.id.temp5)
        val temp6: TextView = view.findViewById(R.id.temp6)
        val hour1: TextView = view.findViewById(R.id.hour1)
        val hour2: TextView = view.findViewById(R.id.hour2)
        val hour3: TextView = view.findViewById(R.id.hour3)
        val hour4: TextView = view.findViewById(R.id.hour4)
        val hour5: TextView = view.findViewById(R.id.hour5)
        val hour6: TextView = view.findViewById(R.id.hour6)

        val icon1: ImageView = view.findViewById(R.id.icon1)
        val icon2: ImageView = view.findViewById(R.id.icon2)
        val icon3: ImageView = view.findViewById(R.id.icon3)
        val icon4: ImageView = view.findViewById(R.id.icon4)
        val icon5: ImageView = view.findViewById(R.id.icon5)
        val icon6: ImageView = view.findViewById(R.id.icon6)

        val forecast1: LinearLayout = view.findViewById(R.id.forecast1)
        val forecast2: LinearLayout = view.findViewById(R.id.forecast2)
        val forecast3: LinearLayout = view.findViewById(R.id.forecast3)
        val forecast4: LinearLayout = view.findViewById(R.id.forecast4)
        val forecast5: LinearLayout = view.findViewById(R.id.forecast5)
        val forecast6: LinearLayout = view.findViewById(R.id.forecast6)

        fun bind(item: GroupItem) {}
    }

    class FooterDividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lastUpdateView: LastUpdateView = itemView.findViewById(R.id.weather_last_update_view)
    }

    /**
     * Bundles the four views of one hour slot, so bindChild can fill any slot the same way.
     */
    data class ChildViews(
        val tempView: TextView,
        val hourView: TextView,
        val iconView: ImageView,
        val forecastView: LinearLayout,
    )

    companion object {
        private val LOCK = Any()
        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder and
         * onBindViewHolder.
         */
        val TYPE_GROUP = 0
        val TYPE_ITEM = 1
        val TYPE_DIVIDER = 2
        val TYPE_FOOTER = 3
        private val DEGREE_SIGN = '\u00B0'
    }
}
