/*
 * Shows the forecast for one location of an itinerary, with a header, a background image and a
 * temperature-scale switch. onCreate reads the location id, city name and optional background
 * image from the intent extras. loadWeather then fetches the forecast on an io thread, and on
 * success loadItinerary fetches the itinerary and either builds or replaces the list adapter.
 * Every subscription adds its disposable to compositeDisposable, which onDestroy disposes. A
 * WeatherUpdatedEvent reruns the same chain in refresh mode, while the temperature scale reaches
 * the switch and the list through the view model's LiveData.
 */
package galsatia.pgs.com.galsatia.features.weather.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import app.itinerary.ui.ItineraryIdActivity
import app.weather.viewmodel.ItineraryWeatherViewModel
import app.services.ServiceLauncher
import app.weather.WeatherListAdapter
import app.share.ShareHelper
import app.ui.ToolbarUtils
import network.NetworkMonitor
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.sync.WeatherLoader
import app.rx.NextObserver
import app.rx.BaseSingleObserver
import app.itinerary3.ViewModelFactory
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import galsatia.pgs.com.galsatia.features.weather.model.forecast.Forecast
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService
import galsatia.pgs.com.galsatia.features.weather.view.custom.TemperatureSwitchView
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import app.image.BlurTransformation
import app.image.BrightnessTransformation
import org.greenrobot.eventbus.Subscribe
import app.itinerary.ui.WindowDecorActivity

class WeatherItemActivity : WindowDecorActivity() {
    @Inject
    lateinit var weatherObservables: WeatherLoader

    @Inject
    lateinit var settingsPrefManager: SettingsPrefManager

    @Inject
    lateinit var serviceStarter: ServiceLauncher

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<ItineraryWeatherViewModel>
    /**
     * The viewModels delegate creates the view model lazily on first access through the injected
     * factory, so the factory must already be injected when setupViews first reads viewModel.
     */
    private val viewModel: ItineraryWeatherViewModel by viewModels { viewModelInjectionFactory }

    /**
     * Set only in loadWeather's onSuccess. loadItinerary dereferences it with !!, so loadItinerary
     * must run only after a forecast has arrived.
     */
    private var forecast: Forecast? = null
    private var forecastAdapter: WeatherListAdapter? = null
    private var cityName: String? = null
    /**
     * Zero means no location: Bundle.getInt returns 0 for a missing key, and loadWeather does
     * nothing while this is 0.
     */
    private var locationId = 0
    private var bgImage: String? = null
    /**
     * Assigned in onCreate only after the extras check passes, so an early return leaves it
     * uninitialized.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_item)
        setupToolbar()
        // A missing extra gives null, which setupViews treats like an empty string and falls back
        // to the itinerary's image.
        bgImage = intent.getStringExtra(WeatherItemActivity.EXTRA_BG_IMAGE)
        val extras = intent.extras
        if (extras != null) {
            if (extras.isEmpty) {
                val msg = "Extras was empty"
                LogUtils.logThrowable(Exception(msg))
                // Returning here skips creating compositeDisposable, setting up the views and
                // loading, so the screen shows only the toolbar.
                return
            }
            locationId = extras.getInt(WeatherItemActivity.EXTRA_LOCATION_ID)
            cityName = extras.getString(WeatherItemActivity.EXTRA_CITY_NAME)
        }
        // Must exist before setupViews and loadWeather, because their observers add disposables in
        // onSubscribe.
        compositeDisposable = CompositeDisposable()
        setupViews()
        loadWeather(UPDATE_TYPE_INIT)
        startWeatherService(false)
        // Sent only on first creation, not on recreation, so the event is not repeated. The label
        // joins the names: itinerary "Spain Tour" with city "Madrid" gives "Spain Tour, Madrid".
        if (savedInstanceState == null) firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_weather,
            R.string.ga_event_action_weather_details_opened,
            { itinerary: Itinerary? -> itinerary?.name + ", " + cityName },
            locationId.toLong()
        )
    }

    private fun setupViews() {
        val temperatureSwitchView =
            findViewById<TemperatureSwitchView>(R.id.weatherTemperatureSwitch)
        temperatureSwitchView.setViewModel(viewModel)
        // The activity is the lifecycle owner, so updates stop when it is destroyed. Each emission
        // pairs a scale with a flag saying whether the list must redraw.
        viewModel.temperatureScale.observe(this) { pair: Pair<TemperatureScale, Boolean> ->
            updateTemperatureScale(
                pair
            )
        }
        val rvForecast = findViewById<RecyclerView>(R.id.rvForecast)
        val llManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvForecast.layoutManager = llManager
        // Without an explicit background image, fall back to the itinerary's own image
        if (TextUtils.isEmpty(bgImage)) {
            // The request builder is produced on an io thread but applied on the main thread,
            // because into() touches the ImageView.
            itineraryHolder.getImageRequest(true, this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NextObserver<RequestBuilder<Drawable>>() {
                    override fun onNext(t: RequestBuilder<Drawable>) {
                        t.into(findViewById<ImageView>(R.id.activity_weather_item_background_image))
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }
                })
        } else {
            // An explicit image goes through the blur and brightness transformations in the order
            // given before Glide shows it.
            val options = RequestOptions().transform(BlurTransformation, BrightnessTransformation)
            Glide.with(this)
                .load(bgImage)
                .apply(options)
                .into(findViewById<ImageView>(R.id.activity_weather_item_background_image))
        }
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The !! depends on setSupportActionBar having just installed the toolbar as the action
        // bar.
        ToolbarUtils.configure(supportActionBar!!)
        TransparencyTool.setupTransparency(
            window,
            findViewById<FrameLayout>(R.id.activity_weather_item_appbar)
        )
    }

    private fun updateTemperatureScale(temperatureScaleAndUpdate: Pair<TemperatureScale, Boolean>) {
        val scale = temperatureScaleAndUpdate.first
        val update = temperatureScaleAndUpdate.second
        val activityWeatherItemsTemperatureSwitch =
            findViewById<TemperatureSwitchView>(R.id.weatherTemperatureSwitch)
        // The switch only distinguishes Celsius from every other scale.
        activityWeatherItemsTemperatureSwitch.updateButtons(scale == TemperatureScale.CELSIUS)
        // With the flag false only the switch buttons change. With it true every row is rebound to
        // show the new scale. Before INIT has built the adapter, no rows redraw.
        if (update) forecastAdapter?.notifyDataSetChanged()
    }

    private fun loadItinerary(updateType: Int) {
        // The map turns a null itinerary into an error for the observer, so onSuccess always gets
        // a non-null itinerary.
        itineraryHolder.getItinerary().map { it!! }
            .subscribe(object : BaseSingleObserver<Itinerary>() {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onSuccess(itinerary: Itinerary) {
                    // Runs on both init and refresh, so the view model reloads forecasts for all
                    // itinerary locations each time.
                    viewModel.loadItineraryForecasts(itinerary.locations)
                    // INIT builds the adapter. REFRESH replaces the existing adapter with one built
                    // from the new forecast. If a refresh arrives before the adapter exists, it
                    // does nothing.
                    when (updateType) {
                        UPDATE_TYPE_INIT -> {
                            // Only on init does the itinerary's saved scale seed the view model,
                            // which then emits it back through temperatureScale to
                            // updateTemperatureScale.
                            viewModel.updateTemperatureScale(itinerary.temperatureScale)
                            forecastAdapter =
                                WeatherListAdapter(this@WeatherItemActivity, viewModel,
                                    forecast!!, itinerary.lastUpdated
                                )
                            findViewById<RecyclerView>(R.id.rvForecast).setAdapter(forecastAdapter)
                        }
                        UPDATE_TYPE_REFRESH -> {
                            if (forecastAdapter != null) {
                                forecastAdapter = WeatherListAdapter(this@WeatherItemActivity, viewModel,
                                    forecast!!, itinerary.lastUpdated
                                )
                                // Passing false keeps the existing item views instead of recycling
                                // them all, so the swap can reuse them.
                                findViewById<RecyclerView>(R.id.rvForecast).swapAdapter(forecastAdapter, false)
                            }
                        }
                    }
                }
            })
    }

    private fun loadWeather(updateType: Int) {
        // Without both an id and a city name nothing loads, and refresh events are ignored as
        // well.
        if (locationId != 0 && cityName != null) {
            val headerText = findViewById<TextView>(R.id.headerText)
            // runOnUiThread runs the block immediately when already on the main thread, and
            // otherwise posts it there.
            runOnUiThread { setHeaderText(headerText) }
            weatherObservables.getForecast(locationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSingleObserver<Forecast>() {
                    override fun onSuccess(value: Forecast) {
                        forecast = value
                        // Chaining here guarantees forecast is set before loadItinerary reads it.
                        loadItinerary(updateType)
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }
                })
        }
    }


    private fun setHeaderText(headerTextView: TextView) {
        headerTextView.text = cityName
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        firebaseManager.sendCurrentAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_forecast_activity_name,
            null
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check is needed because onCreate can return before assigning compositeDisposable.
        if (::compositeDisposable.isInitialized) compositeDisposable.dispose()
    }

    /**
     * A refresh reloads the forecast and the itinerary, then rebuilds the adapter from the new
     * forecast.
     */
    @Subscribe
    fun onWeatherRefreshEvent(event: WeatherService.WeatherUpdatedEvent) {
        LogUtils.logInfo(WeatherItemActivity::class.java, "refreshItinerary weather received")
        // A refresh that arrives before the INIT adapter exists reloads the data but leaves the
        // list as it is.
        loadWeather(UPDATE_TYPE_REFRESH)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's home arrow acts like the back button.
                onBackPressed()
                return true
            }
            R.id.action_share -> {
                ShareHelper.share(this, getString(R.string.forecast))
                firebaseManager.sendAnalyticsEvent(
                    R.string.ga_event_category_share,
                    R.string.ga_event_action_share_weather_location,
                    { itinerary: Itinerary? -> if (cityName != null) itinerary?.name + ", " + cityName else null }
                )
                return true
            }
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * onCreate calls this with false, so opening the screen offline shows no toast. Offline, the
     * adapter is told to stop refreshing, because no service run will follow.
     */
    fun startWeatherService(showToast: Boolean) {
        if (NetworkMonitor.hasConnectedNetwork()) serviceStarter.startItineraryService(
            WeatherService::class.java,
            itineraryHolder.itineraryId
        ) else {
            if (showToast) Toast.makeText(
                applicationContext,
                resources.getString(R.string.error_network),
                Toast.LENGTH_SHORT
            ).show()
            forecastAdapter?.stopRefreshing()
        }
    }

    companion object {
        const val EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID"
        const val EXTRA_CITY_NAME = "EXTRA_CITY_NAME"
        const val EXTRA_BG_IMAGE = "EXTRA_BG_IMAGE"
        /**
         * These values choose whether loadItinerary builds a new adapter (INIT) or replaces an
         * existing one (REFRESH).
         */
        private const val UPDATE_TYPE_REFRESH = 1
        private const val UPDATE_TYPE_INIT = 0

        /**
         * No background extra is set here, so the screen falls back to the itinerary's own image.
         */
        fun start(context: Context, locationId: Int, cityName: String?, itineraryId: Long) {
            val i = Intent(context, WeatherItemActivity::class.java)
            i.putExtra(WeatherItemActivity.EXTRA_LOCATION_ID, locationId)
            i.putExtra(WeatherItemActivity.EXTRA_CITY_NAME, cityName)
            ItineraryIdActivity.putItineraryId(i, itineraryId)
            context.startActivity(i)
        }

        /**
         * The given bgImage replaces the itinerary's image. A null or empty value behaves like
         * start.
         */
        fun startWithBackground(
            context: Context,
            locationId: Int,
            cityName: String?,
            itineraryId: Long,
            bgImage: String?
        ) {
            val i = Intent(context, WeatherItemActivity::class.java)
            i.putExtra(WeatherItemActivity.EXTRA_LOCATION_ID, locationId)
            i.putExtra(WeatherItemActivity.EXTRA_CITY_NAME, cityName)
            i.putExtra(WeatherItemActivity.EXTRA_BG_IMAGE, bgImage)
            ItineraryIdActivity.putItineraryId(i, itineraryId)
            context.startActivity(i)
        }
    }
}
