/*
 * Feeds a weather screen three LiveData streams: the temperature scale paired with a flag, the
 * forecast list, and error events. The scale can come from the screen, from the stored itinerary,
 * or from a save; forecasts come either from the database's shown locations or from a supplied
 * list. Each Rx chain works on the IO scheduler and writes LiveData on the main one, and each kind
 * of work keeps one Disposable that is disposed before being replaced and is disposed again in
 * onCleared.
 */
package app.weather.viewmodel

import javax.inject.Inject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import app.sync.WeatherLoader
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale.CELSIUS
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale.FAHRENHEIT
import galsatia.pgs.com.galsatia.features.weather.model.forecast.ForecastForView
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.model.Itinerary

/** The itinerary's temperature unit ("F" or "C"), as this screen calls it. */
private val Itinerary.temperatureUnit: String? get() = temperatureScale

class ItineraryWeatherViewModel @Inject constructor(
    private val schedulersProvider: SchedulerPair,
    private val db: AppDatabase,
    private val itineraryHolder: ItineraryHolder,
    private val weatherObservables: WeatherLoader
) : ViewModel() {

    /**
     * loadForecasts and loadItineraryForecasts share this slot, so starting either one cancels
     * whichever load ran before.
     */
    private var loadDisposable: Disposable? = null
    private var saveDisposable: Disposable? = null
    private var itineraryDisposable: Disposable? = null

    /**
     * The second value is the fromUi argument of updateTemperatureScale, and true for scales taken
     * from the itinerary or set after a save.
     */
    @get:JvmName("temperatureScaleData") val temperatureScale = MutableLiveData<Pair<TemperatureScale, Boolean>>()
    @get:JvmName("forecastsData") val forecasts = MutableLiveData<List<ForecastForView>>()
    @get:JvmName("errorsData") val errors = MutableLiveData<Event<Throwable>>()

    fun getTemperatureScale() : LiveData<Pair<TemperatureScale, Boolean>> = temperatureScale

    fun getForecasts(): LiveData<List<ForecastForView>> = forecasts
    fun getErrors(): LiveData<Event<Throwable>> = errors

    fun updateTemperatureScale(scale: String?, fromUi: Boolean = false) {
        // Anything but FAHRENHEIT's value, null included, becomes CELSIUS.
        temperatureScale.value = if (scale != TemperatureScale.FAHRENHEIT.value) {
            CELSIUS
        } else {
            FAHRENHEIT
        } to fromUi
    }

    fun observeItineraryScale() {
        itineraryDisposable?.dispose()
        itineraryDisposable = itineraryHolder.loadCurrentItineraryAsync()
            .map {
                // Empty when the itinerary's scale is already the current one.
                val itineraryScale =
                    if (it.temperatureUnit == getTemperatureScale().value?.first?.value) ""
                    else it.temperatureUnit.orEmpty()
                itineraryScale
            }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                if (it.isNotEmpty()) {
                    temperatureScale.value = if (it != FAHRENHEIT.value) {
                        CELSIUS
                    } else {
                        FAHRENHEIT
                    } to true
                }
            }, {
                // Errors are ignored.
            })
    }

    fun loadForecasts(itineraryId: Long) {
        loadDisposable?.dispose()
        // Each new list of locations from the DAO starts a forecast fetch; an error ends the whole
        // subscription, so a further call is needed to resume.
        loadDisposable = db.locationDao.observeShownInWeather(itineraryId)
            .flatMap { weatherObservables.getForecasts(it) }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                forecasts.value = it
            }, {
                errors.value = Event(it)
            })
    }

    /** Forecasts of the given locations (those shown in the weather screen), e.g. the current itinerary's. */
    fun loadItineraryForecasts(locations: List<Location>) {
        loadDisposable?.dispose()
        // Only locations with showInWeather set are fetched.
        loadDisposable = weatherObservables.getForecasts(locations.filter { it.showInWeather })
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                forecasts.value = it
            }, {
                errors.value = Event(it)
            })
    }

    override fun onCleared() {
        super.onCleared()
        saveDisposable?.dispose()
        loadDisposable?.dispose()
        itineraryDisposable?.dispose()
    }

    fun saveTemperatureScale(temperatureScale: TemperatureScale) {
        saveDisposable?.dispose()
        saveDisposable = Completable
            .fromCallable {
                db.itineraryDao.updateTemperatureScale(temperatureScale)
                itineraryHolder.refresh2()
            }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                // The this. prefix is needed because the parameter shadows the property of the
                // same name.
                this.temperatureScale.value = temperatureScale to true
            }, {
                // Errors are ignored.
            })
    }
}
