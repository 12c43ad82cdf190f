/*
 * Shows one itinerary's points of interest as a list with a bottom icon menu, a header image and a
 * settings dialog, all driven by the injected MapLocationViewModel. onCreate registers LiveData
 * observers that push titles, filtered items and toggle icons into the adapters, while user
 * actions in the adapters, menu and dialog call back into the view model. A centering event starts
 * a one-shot location request, asking for permission first if needed, and the fix is handed back
 * to viewModel.updateCurrentLocation. A zoom event opens MapActivity with request code 6699, and
 * returning from it reloads the selection. The header image subscription and any pending location
 * listener are released in onDestroy.
 */
package galsatia.pgs.com.galsatia.features.poilist

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.appex.oliverstravels.R
import com.bumptech.glide.RequestBuilder
import com.mapbox.mapboxsdk.geometry.LatLng

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import app.itinerary.ui.ItineraryIdActivity
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import permissions.hasLocationPermission
import app.poi.MapLocationViewModel
import app.poi.PoiIconAdapter
import app.poi.PoiListAdapter
import app.poi.SettingsAdapter
import app.poi.SettingsData

import javax.inject.Inject

import app.rx.SimpleObserver

import app.ui.ToolbarUtils

import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.maps.view.MapActivity
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.utils.DistanceUnit
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class PoiListActivity :
        ItineraryIdActivity() {

    /**
     * Created lazily through viewModelInjectionFactory, so it must not be read before that field
     * has been injected.
     */
    private val viewModel: MapLocationViewModel by viewModels { viewModelInjectionFactory }

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<MapLocationViewModel>

    private lateinit var poiListAdapter: PoiListAdapter

    private lateinit var bottomMenuAdapter: PoiIconAdapter

    private var dialog: AlertDialog? = null

    private lateinit var settingsAdapter: SettingsAdapter

    /**
     * Collects the header image subscriptions. It is created in onCreate before loadHeaderImage
     * runs and is disposed in onDestroy.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * The listener for the pending single location request. It is kept so it can be removed before
     * a new request, after a fix arrives, and in onDestroy.
     */
    private var locationListener: LocationListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poi_list)
        setupToolbar()
        compositeDisposable = CompositeDisposable()
        // The observers are registered before the adapter fields are assigned below. The lateinit
        // fields are still set in time, because LiveData delivers to an observer only once the
        // activity is at least started, which is after onCreate returns.
        observeViewModel()
        poiListAdapter = PoiListAdapter(viewModel)
        val poiList: RecyclerView = findViewById(R.id.poi_list)
        val dividerItemDecoration = DividerItemDecoration(poiList.context, DividerItemDecoration.VERTICAL)
        // The custom divider replaces the default drawable only when the resource resolves;
        // otherwise the default divider stays.
        ContextCompat.getDrawable(poiList.context, R.drawable.poi_list_divider)?.let { dividerItemDecoration.setDrawable(it) }
        poiList.addItemDecoration(dividerItemDecoration)
        poiList.adapter = poiListAdapter
        val adapter = PoiIconAdapter(viewModel, itineraryId)
        findViewById<BottomMenu>(R.id.bottom_menu).setupAdapter(adapter)
        bottomMenuAdapter = adapter
        startScreen()
        loadHeaderImage()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        ToolbarUtils.setupActionBar(supportActionBar!!)
        TransparencyTool.setupTransparency(window, findViewById<LinearLayout>(R.id.toolbar_container))
    }

    private fun observeViewModel() {
        viewModel.title.observe(this, Observer { setTitle(it) })
        viewModel.filteredItems.observe(this, Observer { poiListAdapter.setPois(it) })
        viewModel.toggleItems.observe(this, Observer {
            bottomMenuAdapter.setPoiIcons(it)
            // The overflow arrow is rechecked against the list's current width whenever the icon
            // set changes.
            findViewById<BottomMenu>(R.id.bottom_menu).showArrowIfOverflow(findViewById<RecyclerView>(R.id.poi_list).width)
        })
        viewModel.centerEvents.observe(this, EventObserver {
            startLocationUpdates()
        })
        viewModel.mapData.observe(this, EventObserver { showSettings(it) })
        // Opens the map focused on the given point. The request code 6699 is matched in
        // onActivityResult to reload the selection.
        viewModel.zoomEvents.observe(this, EventObserver { poiId: Int ->
            val intent = Intent(this, MapActivity::class.java)
            ItineraryIdActivity.putItineraryId(intent, itineraryId)
            intent.putExtra("POI_ID_KEY", poiId)
            startActivityForResult(intent, 6699)
        })
        // Each error is a pair: the first value is a string resource shown as a toast, and the
        // second is the throwable that gets logged.
        viewModel.errors.observe(this, EventObserver {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second)
        })
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        if (!hasLocationPermission(this)) {
            // Requests both location permissions under code 12736. onRequestPermissionsResult then
            // either calls publishCenter or falls back to onLocationDisabled.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 12736)
        } else {
            if (isLocationEnabled()) {
                // Removes any earlier listener so that at most one request is pending at a time.
                locationListener?.let { (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
                // Passes the first fix to the view model as the current location for this
                // itinerary, then unregisters itself.
                locationListener = LocationListener { location: Location ->
                    viewModel.updateCurrentLocation(itineraryId, LatLng(location.latitude, location.longitude))
                    locationListener?.let { (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
                }
                // Asks for a low-power, coarse provider that needs no altitude, bearing or speed
                // and may cost money; LocationManager chooses a provider that matches these
                // criteria.
                val criteria = Criteria()
                criteria.accuracy = Criteria.ACCURACY_COARSE
                criteria.powerRequirement = Criteria.POWER_LOW
                criteria.isAltitudeRequired = false
                criteria.isBearingRequired = false
                criteria.isSpeedRequired = false
                criteria.isCostAllowed = true
                criteria.horizontalAccuracy = Criteria.ACCURACY_HIGH
                criteria.verticalAccuracy = Criteria.ACCURACY_HIGH
                // A null Looper means the callback runs on the calling thread's looper, which is
                // the main thread here.
                locationListener?.let { (this@PoiListActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).requestSingleUpdate(criteria, it, null) }
            } else {
                onLocationDisabled()
            }
        }
    }

    fun isLocationEnabled(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 12736) {
            // Index 0 is coarse and index 1 is fine location, following the order of the request
            // array, and both must be granted. An empty result, as when the request is cancelled,
            // goes to onLocationDisabled.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                viewModel.publishCenter()
            } else {
                onLocationDisabled()
            }
        }
    }

    fun startScreen() {
        viewModel.loadDetail(itineraryId)
        loadHeaderImage()
        viewModel.loadTitle(Screen.POI_LIST)
    }

    fun loadHeaderImage() {
        // The Glide request is built on the io scheduler and applied to header_image on the main
        // thread. The subscription is kept in compositeDisposable so that onDestroy can cancel it.
        itineraryHolder.imageLoader().backgroundSource(true, this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleObserver<RequestBuilder<Drawable>>() {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                        fileDrawableRequestBuilder.into(findViewById<ImageView>(R.id.header_image))
                    }
                })
    }

    /**
     * Used when location is off or permission is refused; after the toast, the view model decides
     * whether to reload via reloadIfDefault.
     */
    fun onLocationDisabled() {
        Toast.makeText(this, "Location disabled", Toast.LENGTH_SHORT).show()
        viewModel.reloadIfDefault()
    }

    private fun showSettings(settings: SettingsData) {
        // A synthetic "Current location" entry with id 0 is placed first in the list. For example,
        // with stored ids 5 and 7 and a selected id of 0, the list becomes 0, 5, 7 and the
        // synthetic entry is selected. first throws NoSuchElementException if the selected id
        // matches none of them.
        val defaultLocation = galsatia.pgs.com.galsatia.model.location.Location().apply {
            id = 0; name = "Current location" }
        val allLocations = listOf(defaultLocation) + settings.locations
        val selectedLocation = allLocations.first { it.id == settings.selectedLocationId }
        val rebasedId = selectedLocation.id
        // The dialog and settingsAdapter are built together on the first call and then reused, so
        // settingsAdapter is always initialized whenever dialog is non-null; later calls only
        // refresh the data.
        if (dialog == null) {
            val view = layoutInflater.inflate(R.layout.poi_list_settings_dialog, null)
            settingsAdapter = SettingsAdapter(settingsListener)
            view.findViewById<RecyclerView>(R.id.settings_list).adapter = settingsAdapter
            dialog = AlertDialog.Builder(this).setView(view).create()
        }
        settingsAdapter.setSettings(SettingsData(allLocations, rebasedId, settings.selectedDistanceUnit))
        dialog?.show()
    }

    /**
     * Each choice is forwarded to the view model for this itinerary and closes the dialog.
     */
    private val settingsListener = object : SettingsAdapter.SettingsListener {

        override fun onLocationSelected(locationId: Int) {
            viewModel.moveToLocation(itineraryId, locationId)
            dialog?.dismiss()
        }

        override fun onDistanceUnitSelected(distanceUnit: DistanceUnit) {
            viewModel.setDistanceUnit(itineraryId, distanceUnit)
            dialog?.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The selection is reloaded whatever resultCode the map returned.
        if (requestCode == 6699) {
            viewModel.loadSelection(itineraryId)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.poi_settings, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The settings item only asks the view model to publish map data; the dialog opens when
        // that data reaches the mapData observer.
        if (item.itemId == R.id.action_settings) {
            viewModel.publishMapData()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // The arrow check runs again each time the activity becomes visible.
        findViewById<BottomMenu>(R.id.bottom_menu).showArrowIfOverflow(findViewById<RecyclerView>(R.id.poi_list).width, true);
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        // Unregisters a still-pending listener so that a late fix does not call into a destroyed
        // activity.
        locationListener?.let { (this@PoiListActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
    }

    override fun onResume() {
        super.onResume()
        // A screen-view event is logged on every resume, not just the first.
        firebaseManager.logEvent(
                R.string.ga_event_category_screen_view,
                R.string.ga_poi_list_activity_name,
                null)
    }

    companion object {
        /**
         * Puts the itinerary id into the intent so that the started activity can read itineraryId.
         */
        fun start(context: Context, itineraryId: Long) {
            val intent = Intent(context, PoiListActivity::class.java)
            ItineraryIdActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }
}
