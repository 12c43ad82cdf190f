/*
 * A two-button switch for choosing Celsius or Fahrenheit that passes the choice to the weather
 * view model. Inflating the layout in init wires both buttons to this view's onClick, which saves
 * the chosen scale once a view model has been set. updateButtons only changes which button is
 * enabled and must be called from outside to reflect the current scale.
 */
package galsatia.pgs.com.galsatia.features.weather.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.appex.oliverstravels.R
import app.resources.ResourceIds
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import app.weather.viewmodel.ItineraryWeatherViewModel

class TemperatureSwitchView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), View.OnClickListener {
    @JvmField
    var viewModel: ItineraryWeatherViewModel? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_weather_temperature_unit_switch, this)
        findViewById<Button>(ResourceIds.celciusButton).setOnClickListener(this)
        findViewById<Button>(ResourceIds.fahrenheitButton).setOnClickListener(this)
    }

    /**
     * With isFahrenheit true the Fahrenheit button is enabled and the Celsius button disabled;
     * false does the reverse, so exactly one is enabled.
     */
    fun updateButtons(isFahrenheit: Boolean) {
        findViewById<Button>(ResourceIds.celciusButton).isEnabled = !isFahrenheit
        findViewById<Button>(ResourceIds.fahrenheitButton).isEnabled = isFahrenheit
    }

    /**
     * Any clicked view whose id is not the Fahrenheit id saves Celsius; while viewModel is null a
     * click does nothing.
     */
    override fun onClick(view: View) {
        viewModel?.saveTemperatureScale(
            if (view.id == R.id.fahrenheitButton) TemperatureScale.FAHRENHEIT else TemperatureScale.CELSIUS)
    }

    fun setViewModel(weatherViewModel: ItineraryWeatherViewModel) {
        viewModel = weatherViewModel
    }
}
