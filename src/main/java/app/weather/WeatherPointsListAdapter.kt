/*
 * Fills list rows for weather points, one per ForecastForView, and reuses row views through a
 * ViewHolder kept in the view tag. For each item it resolves the point's time zone and picks the
 * next morning forecast. It then shows that forecast's temperature in the scale the view model
 * currently holds, along with a day or night icon for the forecast's hour.
 */
package app.weather

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.itinerary3.TemperatureFormatter
import app.weather.viewmodel.ItineraryWeatherViewModel
import com.appex.oliverstravels.R
import org.joda.time.DateTimeZone
import java.util.TimeZone
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import galsatia.pgs.com.galsatia.features.weather.model.forecast.ForecastForView

class WeatherPointsListAdapter(
        val _context: Context,
        resource: Int,
        forecasts: ArrayList<ForecastForView>,
        val weatherViewModel: ItineraryWeatherViewModel
): ArrayAdapter<ForecastForView>(_context, resource, forecasts) {

    private val inflater = LayoutInflater.from(_context)

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        var pointName: TextView? = null
        var tempPoints: TextView? = null
        var iconPoints: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val view: View
        val holder: ViewHolder

        if (convertView == null) {
            view = inflater.inflate(R.layout.item_weather_locations_list_element, parent, false)

            holder = ViewHolder()
            holder.pointName = view.findViewById(R.id.pointName)
            holder.tempPoints = view.findViewById(R.id.tempPoints)
            holder.iconPoints = view.findViewById(R.id.iconPoints)
            view.tag = holder
        } else {
            view = convertView
            // This relies on every recycled view having been inflated by this adapter, since only
            // those views carry a ViewHolder tag.
            holder = convertView.tag as ViewHolder
        }

        // Items without forecasts are skipped, so the row is cleared first to drop the previous
        // item's name, temperature and icon.
        holder.pointName!!.text = ""
        holder.tempPoints!!.text = ""
        holder.iconPoints!!.setImageDrawable(null)
        getItem(position)?.takeIf { it.forecasts != null }?.let { getWeatherPointsForecast ->
            holder.pointName!!.text = getWeatherPointsForecast.cityName

            // An unrecognised zone ID makes TimeZone.getTimeZone fall back to GMT, while a null
            // timezone uses the device default zone.
            val dateTimeZone = getWeatherPointsForecast.timezone?.let {
                DateTimeZone.forTimeZone(TimeZone.getTimeZone(it))
            } ?: DateTimeZone.getDefault()

            getWeatherPointsForecast.forecasts?.findNextMorningForecast(dateTimeZone)?.let { dayForecast ->
                when (weatherViewModel.temperatureScale.value?.first) {
                    TemperatureScale.CELSIUS -> holder.tempPoints!!.text = TemperatureFormatter.formatDegrees(dayForecast.temp.toFloat())
                    else -> holder.tempPoints!!.text = TemperatureFormatter.formatDegrees(TemperatureFormatter.celsiusToFahrenheit(dayForecast.temp).toFloat())
                }
                dayForecast.icon?.let {
                    // The icon's day or night choice uses the forecast's own hour in the point's
                    // zone, not the current time.
                    holder.iconPoints!!.setImageResource(_context.getWeatherIconResId(dayForecast.toDateTime(dateTimeZone).hourOfDay, it))
                }
            }
        }
        return view
    }
}
