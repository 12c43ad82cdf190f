/*
 * Shows the current itinerary's weather forecasts per location as a list, with a temperature-scale
 * switch, a last-update footer and a prompt when the data is over a day old. start() packs the
 * itinerary id, forecasts and scale into the intent, and onCreate wires view-model observers,
 * builds the footer and list, reads those extras and then calls refresh. refresh starts
 * WeatherService when online; a WeatherUpdatedEvent later triggers loadItinerary, which pushes the
 * scale and forecasts into the view model. The forecasts observer then copies them into the shared
 * forecasts list and runs the staleness check. The Rx subscriptions made here register their
 * disposables in compositeDisposable, which onDestroy disposes.
 */
package galsatia.pgs.com.galsatia.features.weather.view.activity

import app.weather.WeatherPointsListAdapter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import app.itinerary.ui.ItineraryIdActivity
import app.itinerary.ui.WindowDecorActivity
import com.appex.oliverstravels.R
import com.bumptech.glide.RequestBuilder
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import dialogs.DialogHelper
import app.share.ShareHelper
import app.ui.ToolbarUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import network.NetworkMonitor
import app.rx.SingleValueObserver
import app.rx.ValueObserver
import org.greenrobot.eventbus.Subscribe
import app.services.ServiceLauncher
import ui.helpers.bindScreenTitle
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import galsatia.pgs.com.galsatia.features.weather.model.forecast.ForecastForView
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService
import galsatia.pgs.com.galsatia.features.weather.view.custom.TemperatureSwitchView
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.LastUpdateView
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import app.weather.viewmodel.ItineraryWeatherViewModel
import java.sql.SQLException
import javax.inject.Inject

class WeatherActivity: WindowDecorActivity() {
    companion object {
        /**
         * The extra keys written here must match the ones readIntentExtras reads; tempScale may be
         * null and is handed to the view model unchanged.
         */
        fun start(context: Context, itineraryId: Long, forecasts: ArrayList<ForecastForView>, tempScale: String?) {
            val intent = Intent(context, WeatherActivity::class.java)
            ItineraryIdActivity.putItineraryId(intent, itineraryId)
            val args = Bundle()
            args.putSerializable("forecastsIntentExtra", forecasts)
            args.putString("TEMP_SCALE_INTENT_EXTRA", tempScale)
            intent.putExtras(args)
            context.startActivity(intent)
        }
    }

    /**
     * Created in onCreate before setupFooter and setupListView, because both register
     * subscriptions with it.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * The adapter holds this same list instance, so it is only ever changed in place with clear
     * and addAll, each followed by notifyDataSetChanged.
     */
    val forecasts: ArrayList<ForecastForView> = ArrayList()
    /**
     * Null until setupListView runs, hence the safe calls in the observers.
     */
    var adapter: WeatherPointsListAdapter? = null
        private set

    @Inject lateinit var serviceStarter: ServiceLauncher

    @Inject lateinit var viewModelInjectionFactory: ViewModelFactory<ItineraryWeatherViewModel>
    private val viewModel: ItineraryWeatherViewModel by viewModels { viewModelInjectionFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather)
        setupToolbar()
        // The switch buttons always follow the current scale, but the list is redrawn only when
        // the emission's updated flag is set.
        viewModel.temperatureScale.observe(this) { (value, updated) ->
            findViewById<TemperatureSwitchView>(R.id.units_switcher).updateButtons(value == TemperatureScale.CELSIUS)
            if (updated) {
                adapter?.notifyDataSetChanged()
            }
        }
        // Each emission replaces the whole list, then refreshIfStale checks the stored update time
        // and hides the loading indicator.
        viewModel.forecasts.observe(this) {
            forecasts.clear()
            forecasts.addAll(it)
            adapter?.notifyDataSetChanged()
            refreshIfStale()
        }
        // Errors arrive as one-shot events; besides logging, the loading indicator is hidden so it
        // does not spin forever.
        viewModel.errors.observe(this, EventObserver {
            LogUtils.logError(it)
            finishLoadingOnUi()
        })
        compositeDisposable = CompositeDisposable()
        setupFooter()
        setupListView()
        // Runs after setupListView so the adapter exists when the intent's forecasts are applied.
        readIntentExtras()
        // false marks this as automatic, so being offline hides the spinner without a toast.
        refresh(false)
        // Sent only on first creation, not when the activity is recreated with saved state.
        if (savedInstanceState == null) {
            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_weather,
                R.string.ga_event_action_weather_list_opened,
                { itinerary: Itinerary? -> itinerary?.title }
            )
        }
    }

    fun setupListView() {
        // The cover image is resolved off the main thread and applied to the ImageView on the main
        // thread.
        itineraryHolder.coverImageLoader().backgroundSource(true, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ValueObserver<RequestBuilder<Drawable>>() {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                    fileDrawableRequestBuilder.into(findViewById(R.id.weather_activity_cover) as ImageView)
                }
            })

        // A tap on the refresh icon counts as a user action, so being offline shows a network
        // toast.
        findViewById<LastUpdateView>(R.id.last_update).setRefreshIconClickListener(View.OnClickListener { refresh(true) })
        adapter = WeatherPointsListAdapter(this, R.layout.item_weather_locations_list_element, forecasts, viewModel)
        findViewById<ListView>(R.id.weather_list).adapter = adapter
        findViewById<TemperatureSwitchView>(R.id.units_switcher).setViewModel(viewModel)

        // The blank footer is added as a selectable row, so a tap on it gives a position equal to
        // forecasts.size; openForecast's bounds check turns that into a logged error.
        findViewById<ListView>(R.id.weather_list).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> openForecast(position) }
    }

    fun setupFooter() {
        // blank footer item added before the real footer
        val blankItemView = View(this)
        // Both footers are added here, before setupListView sets the adapter; the empty view comes
        // first, so it sits above the padded footer.
        findViewById<ListView>(R.id.weather_list).addFooterView(blankItemView)
        // real init of the footer view
        val footerView = layoutInflater.inflate(R.layout.view_weather_list_footer, findViewById<ListView>(R.id.weather_list), false)
        // Added with no data and not selectable, so taps on the real footer never reach
        // openForecast.
        findViewById<ListView>(R.id.weather_list).addFooterView(footerView, null, false)
        val verticalMargin = this.resources.getDimension(R.dimen.weather_activity_footer_padding).toInt()
        val horizontalMargin = this.resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
        // Right padding is left at zero; only the left and vertical padding come from dimensions.
        footerView.setPadding(horizontalMargin, verticalMargin, 0, verticalMargin)

        bindScreenTitle(this, itineraryHolder, db.screenLabelDao, Screen.WEATHER, compositeDisposable)
    }

    fun openForecast(i: Int) {
        // With 3 forecasts, positions 0 to 2 open WeatherItemActivity and position 3 only logs the
        // error.
        if (forecasts.isNotEmpty() && i < forecasts.size) {
            val forecastForView = forecasts[i]
            WeatherItemActivity.start(this, forecastForView.locationId, forecastForView.cityName, itineraryId)
        } else {
            LogUtils.logError(Exception("no points or position is bigger than amount of points"))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.action_share -> {
                val activityName = getString(R.string.weather)
                ShareHelper.share(this, activityName)
                firebaseManager.sendAnalyticsEvent(
                    R.string.ga_event_category_share,
                    R.string.ga_event_action_share_weather_list,
                    { itinerary: Itinerary? -> itinerary?.title }
                )
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The share menu is inflated before delegating, so the share action handled in
        // onOptionsItemSelected is present.
        getMenuInflater().inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    fun readIntentExtras() {
        // The scale is applied first, even when the intent has no extras.
        viewModel.updateTemperatureScale(intent.getStringExtra("TEMP_SCALE_INTENT_EXTRA"))
        // Without extras the list stays empty until the view model emits forecasts.
        val args = intent.extras ?: return
        @Suppress("UNCHECKED_CAST")
        val forecastsIntent = args.getSerializable("forecastsIntentExtra") as ArrayList<ForecastForView>?
        forecastsIntent?.let {
            forecasts.clear()
            forecasts.addAll(it)
            adapter?.notifyDataSetChanged()
            // The footer time is loaded only when forecasts came with the intent; otherwise
            // loadItinerary sets it.
            loadLastUpdate()
        }
    }

    fun loadItinerary() {
        showLoading()
        // A null itinerary makes the non-null assertion throw, which routes to onError.
        itineraryHolder.loadCurrentItineraryAsync().map { it!! }
            .doOnSuccess {
                // A lastUpdate of 0 is treated as never stamped: it is set to now and saved, and a
                // failed save is only logged while the in-memory value is still used.
                if (it.lastUpdate == 0L) {
                    val time = System.currentTimeMillis()
                    it.lastUpdate = time
                    try {
                        db.itineraryDao.update(it)
                    } catch (ex: SQLException) {
                        LogUtils.logError(ex)
                    }
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleValueObserver<Itinerary>() {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                // loadForecasts answers through the forecasts observer, which then runs
                // refreshIfStale and ends the loading state.
                override fun onSuccess(itinerary: Itinerary) {
                    findViewById<LastUpdateView>(R.id.last_update).setLastUpdate(itinerary.lastUpdate)
                    viewModel.updateTemperatureScale(itinerary.temperatureScale)
                    viewModel.loadForecasts(itinerary.id)
                }

                // Hides the spinner shown at the start of this method when the itinerary cannot be
                // loaded.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    finishLoadingOnUi()
                }
            })
    }

    /**
     * Uses the same stamping as loadItinerary but only updates the footer label and does not touch
     * the loading indicator.
     */
    fun loadLastUpdate() {
        itineraryHolder.loadCurrentItineraryAsync().map { it!! }
            .doOnSuccess {
                if (it.lastUpdate == 0L) {
                    val time = System.currentTimeMillis()
                    it.lastUpdate = time
                    try {
                        db.itineraryDao.update(it)
                    } catch (ex: SQLException) {
                        LogUtils.logError(ex)
                    }
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleValueObserver<Itinerary>() {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onSuccess(itinerary: Itinerary) {
                    findViewById<LastUpdateView>(R.id.last_update).setLastUpdate(itinerary.lastUpdate)
                }
            })
    }

    fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        // The action bar was set on the line above, so the non-null assertion holds.
        ToolbarUtils.setHomeAsUp(supportActionBar!!)
        TransparencyTool.setupTransparency(window, findViewById(R.id.toolbar_layout) as FrameLayout)
    }

    override fun onResume() {
        super.onResume()
        firebaseManager.sendCurrentAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_weather_activity_name, null)
        // Called on every resume, so scale changes made elsewhere are picked up on return.
        viewModel.observeItineraryScale()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending loads so their callbacks cannot touch views after destruction.
        compositeDisposable.dispose()
    }

    /**
     * Callers may run off the main thread.
     */
    private fun finishLoadingOnUi() {
        // Error callbacks may arrive off the main thread, and view changes must run on it.
        runOnUiThread { findViewById<LastUpdateView>(R.id.last_update).hideLoading() }
    }

    @Subscribe
    fun onWeatherRefreshEvent(event: WeatherService.WeatherUpdatedEvent) {
        LogUtils.logInfo(WeatherActivity::class.java, "refreshItinerary weather received")
        // The service has finished, so the itinerary and forecasts are reloaded from storage.
        loadItinerary()
    }

    fun refresh(isUserAction: Boolean) {
        val lastUpdateView = findViewById<LastUpdateView>(R.id.last_update)
        lastUpdateView.showLoading()
        // When online, the spinner stays until the update event's reload path hides it.
        if (NetworkMonitor.hasConnectedNetwork()) {
            startWeatherService()
        } else {
            // Offline, the spinner is hidden after 200 ms, and the toast appears only for
            // user-triggered refreshes.
            lastUpdateView.postDelayed({
                lastUpdateView.hideLoading()
                if (isUserAction) {
                    Toast.makeText(applicationContext, resources.getString(R.string.error_network), Toast.LENGTH_SHORT).show()
                }
            }, 200)
        }
    }

    // Offers a refresh when the stored weather is older than one day.
    fun refreshIfStale() {
        itineraryHolder.loadCurrentItineraryAsync().map { it!! }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleValueObserver<Itinerary>() {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onSuccess(itinerary: Itinerary) {
                    // The threshold is 86,400,000 ms; with lastUpdate 1,000,000 the dialog shows
                    // once now exceeds 87,400,000, and a lastUpdate of 0 always counts as stale.
                    if (System.currentTimeMillis() > itinerary.lastUpdate + 24 * 60 * 60 * 1000L) {
                        showOutdatedMessage()
                    }
                    // Runs whether or not the data is stale, ending the loading state started by
                    // refresh or loadItinerary.
                    finishLoadingOnUi()
                }
            })
    }

    private fun showOutdatedMessage() {
        DialogHelper.get().showConfirmDialog(
            resources.getString(R.string.weather_title),
            resources.getString(R.string.weather_outdated_message),
            null,
            object : DialogHelper.Callback() {
                override fun onConfirm() {
                    // Confirming counts as a user action, so an offline retry shows the network
                    // toast.
                    refresh(true)
                }
            },
            this)
    }

    fun showLoading() {
        runOnUiThread { findViewById<LastUpdateView>(R.id.last_update).showLoading() }
    }

    fun startWeatherService() {
        showLoading()
        // Starts WeatherService for this itinerary; its completion comes back as a
        // WeatherUpdatedEvent.
        serviceStarter.startItineraryService(WeatherService::class.java, itineraryId)
    }
}
