/*
 * Shows one itinerary's locations and points of interest on a Mapbox map, each with a tappable
 * label that is an inflated view drawn to a bitmap. onCreate registers observers on MapViewModel
 * and initialises it, and a satellite event loads the map and style before map data is requested.
 * When the data arrives, GeoJSON feature collections are built, then applyTheme adds sources and
 * symbol layers, location layers first because later layers are placed relative to them. Selection
 * and visibility are boolean feature properties that are changed in place and pushed back with
 * setGeoJson, and the layer filters read them. Map taps are tested against label layers before
 * marker layers.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.appex.oliverstravels.R
import com.github.pengrad.mapscaleview.MapScaleView
import com.google.firebase.analytics.FirebaseAnalytics
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.net.ConnectivityListener
import com.mapbox.mapboxsdk.net.ConnectivityReceiver
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import app.itinerary.ui.ItineraryIdActivity
import app.util.FileOpener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import galsatia.pgs.com.galsatia.features.maps.model.MapArguments
import galsatia.pgs.com.galsatia.features.maps.model.MapEvent.Document as DocumentAction
import galsatia.pgs.com.galsatia.features.maps.model.MapEvent.ListChange
import poi.PoiDetail
import network.NetworkMonitor
import app.maps.PoiIconAdapter
import app.itinerary3.EventObserver
import app.itinerary3.PoiItem
import app.itinerary3.PoiItem.PoiIconItem
import app.itinerary3.ViewModelFactory
import app.itinerary3.buildIconFilters
import java.util.HashMap
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.itineraryfeatures.FeaturesActivity
import galsatia.pgs.com.galsatia.features.maps.MapViewModel
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem
import galsatia.pgs.com.galsatia.features.maps.view.mapdetail.MapDetailView
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.AdjustedTextView
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

/**
 * The itinerary id used for data loading, analytics and the bottom menu adapter comes from
 * ItineraryIdActivity. Camera, label and selection state here is only valid once a map and style
 * have loaded.
 */
class MapActivity: ItineraryIdActivity() {
    companion object {
        /**
         * Keys for the camera state that onSaveInstanceState writes and zoomToFit reads back.
         */
        private const val LAST_ZOOM_INSTANCE_KEY = "LAST_ZOOM_INSTANCE_KEY"
        private const val LAST_LAT_INSTANCE_KEY = "LAST_LAT_INSTANCE_KEY"
        private const val LAST_LON_INSTANCE_KEY = "LAST_LON_INSTANCE_KEY"
        private const val POI_ID_KEY = "POI_ID_KEY"
        private const val SINGLE_LOCATION_KEY = "SINGLE_LOCATION_KEY"
        private const val STARTED_FROM_HOME = "STARTED_FROM_HOME"
        /**
         * Number of dp used as camera padding in zoomToFit. At a density of 2.0 this gives 128 px
         * on the left, top and right, and 256 px at the bottom once ZOOM_ALL_OFFSET_FACTOR is
         * applied.
         */
        private const val DIP_TO_MAPBOX_SCALE_FACTOR = 64f
        private const val ZOOM_ALL_OFFSET_FACTOR = 2
        /**
         * Divisor in getInfoRect, so an eighth of the label's measured height is part of the
         * upward shift.
         */
        private const val INFO_HEIGHT_ICON_FRACTION_OFFSET = 8
        /**
         * The two request codes keep the navigation request (coarse plus fine, with a pending
         * destination) apart from the fine-only request made in onCreate.
         */
        private const val LOCATION_REQUEST_CODE = 12536
        /**
         * Wait in ms before navigateTo is retried after a grant from the navigation permission
         * request.
         */
        private const val NAVIGATION_DELAY = 2000L
        private const val PERMISSION_REQUEST_CODE = 12666
        private const val MAX_ZOOM = 19.5
        private const val MIN_ZOOM = 0.0
        /**
         * moveCamera zooms to ZOOM. ZOOM_TO_SHOW_POIS is the camera zoom at or above which
         * onCameraMove and the feature builders turn labels on.
         */
        private const val ZOOM = 15.0
        private const val ZOOM_TO_SHOW_POIS = 14.0
        /**
         * Share of screen width used as the maximum label title width, e.g. 1080 px × 0.7 = 756
         * px.
         */
        private const val INFO_WINDOW_FRACTION = 0.7

        /**
         * Feature property names. The label layers filter on FEATURE_SELECTED_PROPERTY, and both
         * POI layers filter on PROPERTY_VISIBLE.
         */
        private const val FEATURE_SELECTED_PROPERTY = "property_selected"
        private const val PROPERTY_VISIBLE = "property_visible"
        private const val FEATURE_FEATURE_TYPE_PROPERTY = "property_feature_type"
        private const val FEATURE_TITLE_PROPERTY = "property_title"
        private const val FEATURE_FILE_URL_PROPERTY = "property_file_url"
        private const val FEATURE_WEB_URL_PROPERTY = "property_web_url"
        private const val FEATURE_DESCRIPTION_PROPERTY = "property_description"
        /**
         * Feature type values. They decide which view-model call an info tap makes and which
         * analytics action a marker tap sends.
         */
        private const val FEATURE_TYPE_LOCATION = "feature_type_location"
        private const val FEATURE_TYPE_NESTED_ITINERARY = "feature_type_nested_itinerary"
        private const val FEATURE_TYPE_POI = "feature_type_poi"

        private const val SATELLITE_THEME = "mapbox://styles/mapbox/satellite-v9"
        private const val OUTDOOR_THEME = "mapbox://styles/mapbox/outdoors-v11"

        /**
         * Location label bitmaps are registered as LOCATION_MARKER_LABEL_LAYER + "_" + feature id,
         * which matches the token expression in the label layer's iconImage.
         */
        private const val LOCATION_MARKER_ID = "location_marker_id"
        private const val LOCATION_MARKER_NUMBER = "location_marker_number"
        private const val LOCATION_MARKER_SOURCE = "location_marker_source"
        private const val LOCATION_MARKER_ICON_LAYER = "location_marker_icon_layer"
        internal const val LOCATION_MARKER_ICON = "location_marker_icon"
        private const val LOCATION_MARKER_LABEL_LAYER = "location_marker_label_layer"

        /**
         * POI icons are registered as POI_MARKER_ICON_LAYER + "_" + icon id, and POI labels as
         * POI_MARKER_LABEL_LAYER + "_" + POI id. The layer expressions rebuild the same names from
         * feature properties.
         */
        private const val POI_MARKER_ID = "poi_marker_id"
        private const val POI_MARKER_ICON_ID = "poi_marker_icon_id"
        private const val POI_MARKER_SOURCE = "poi_marker_source"
        private const val POI_MARKER_ICON_LAYER = "poi_marker_icon_layer"
        private const val POI_MARKER_LABEL_LAYER = "poi_marker_label_layer"

        /**
         * Puts the itinerary id through the base class helper. getIntExtraOrNull reads the
         * location extra back, so a missing or null locationId becomes null there.
         */
        fun start(context: Context, itineraryId: Long, locationId: Int? = null, fromHome: Boolean = false) {
            val starter = Intent(context, MapActivity::class.java).apply {
                ItineraryIdActivity.putItineraryId(this, itineraryId)
                putExtra(SINGLE_LOCATION_KEY, locationId)
                putExtra(STARTED_FROM_HOME, fromHome)
            }
            context.startActivity(starter)
        }
    }

    /**
     * Kept as fields so the same listener instances can be registered and unregistered. The
     * connectivity listener is added in onStart and removed in onStop.
     */
    private val mapClickListener = MapboxMap.OnMapClickListener { onMapClick(it) }
    private val connectivityListener = ConnectivityListener { viewModel.onNetworkStateChanged(it) }

    @Inject lateinit var viewModelInjectionFactory: ViewModelFactory<MapViewModel>

    /**
     * zoomToFit needs the saved state, and it runs only after route points arrive, long after
     * onCreate.
     */
    private var savedBundle: Bundle? = null
    /**
     * Set in onMapReady. Until then, most methods that touch the map return early or do nothing.
     */
    private var mapboxMap: MapboxMap? = null
    /**
     * These collections are changed in place. A change shows on the map only after setGeoJson is
     * called on the matching source.
     */
    private var locationFeatures: FeatureCollection? = null
    private var locationSource: GeoJsonSource? = null
    /**
     * Filled by buildLocationFeatures and registered as the marker image in addLocationLayers.
     */
    private var markerDrawable: Drawable? = null
    private var poiFeatures: FeatureCollection? = null
    private var poiSource: GeoJsonSource? = null
    private lateinit var bottomMenuAdapter: PoiIconAdapter
    /**
     * Records which side of ZOOM_TO_SHOW_POIS the camera was on, so onCameraMove changes selection
     * only when the threshold is crossed.
     */
    private var zoomedIn: Boolean = false
    private val viewModel: MapViewModel by viewModels { viewModelInjectionFactory }
    /**
     * Destination held while the navigation permission dialog is open. onRequestPermissionsResult
     * uses it and then clears it.
     */
    private var pendingLatLng: LatLng? = null
    /**
     * Background jobs that render label and icon bitmaps. onDestroy cancels them.
     */
    private var locationLabelJob: Job? = null
    private var poiLabelJob: Job? = null
    private var poiIconJob: Job? = null
    /**
     * Label views by feature id, kept after rendering so that handleInfoTap can measure where
     * their buttons sit.
     */
    private val locationLabelViews: HashMap<Int, View> = HashMap()
    private val poiLabelViews: HashMap<Int, View> = HashMap()

    /**
     * When started from home with the detail sheet open, back closes the sheet and shows the back
     * button again instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (intent.hasExtra(STARTED_FROM_HOME) && intent.getBooleanExtra(STARTED_FROM_HOME, false)
            ) {
            val bottomSheet = findViewById<MapDetailView>(R.id.detail_view)
            if (bottomSheet.visibility == View.VISIBLE) {
                findViewById<ImageView>(R.id.map_back_button).visibility = View.VISIBLE
                bottomSheet.setDetailVisible(false) { setBottomMenuVisible(it) }
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observers are registered before the layout is set. LiveData delivers to this activity
        // only once it is started, and by then the views exist.
        registerObservers()

        setContentView(R.layout.activity_map)

        findViewById<ImageView>(R.id.map_back_button).setOnClickListener { onBackButtonClick(it) }

        // The first item callback opens POI detail for POIs and selects locations otherwise. The
        // second opens the itinerary for a location. Sheet callbacks close the sheet, and the back
        // button is hidden while the flag passed in is true.
        findViewById<MapDetailView>(R.id.detail_view).apply {
            setOnClickCallbacks({
                if (it is MapDetailItem.Poi) {
                    viewModel.openPoiDetail(it.id.toInt())
                } else {
                    viewModel.selectLocationItem(it.id)
                }
            }, {
                viewModel.openItineraryForLocation(it.id)
            })
            setBottomSheetCallbacks({ setDetailVisible(false) { setBottomMenuVisible(it) } }) {
                this@MapActivity.findViewById<ImageView>(R.id.map_back_button).visibility =
                    if (it) View.GONE else View.VISIBLE
            }
        }
        savedBundle = savedInstanceState

        // Mapbox needs every activity lifecycle call passed on to the MapView. This block and the
        // overrides below do that.
        findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)

        // getIntExtraOrNull turns absent or negative extras into null before they reach the view
        // model.
        viewModel.init(
            MapArguments(getIntExtraOrNull(POI_ID_KEY), getIntExtraOrNull(SINGLE_LOCATION_KEY)),
            NetworkMonitor.hasConnectedNetwork())

        bottomMenuAdapter = PoiIconAdapter(viewModel, itineraryId)

        findViewById<BottomMenu>(R.id.bottom_menu).setupAdapter(bottomMenuAdapter)

        // Sent only on a fresh start, not when the activity is recreated with saved state.
        if (savedInstanceState == null) {
            firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_maps, R.string.ga_event_action_maps_opened)
        }

        TransparencyTool.setupTransparency(
            window,
            findViewById<ConstraintLayout>(R.id.root_layout)
        )

        // The result is handled under PERMISSION_REQUEST_CODE, which turns on the location puck if
        // every permission was granted.
        if (!PermissionsManager.areLocationPermissionsGranted(this)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_REQUEST_CODE)
        }
    }

    override fun onStart() {
        super.onStart()
        val mapView = findViewById<MapView>(R.id.map_view)
        mapView.onStart()
        findViewById<BottomMenu>(R.id.bottom_menu).showArrowIfOverflow(mapView.width, true)
        ConnectivityReceiver.instance(this).addListener(connectivityListener)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_view).onResume()
        firebaseManager.sendCurrentAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_maps_activity_name, null)
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map_view).onPause()
    }

    override fun onStop() {
        super.onStop()
        findViewById<MapView>(R.id.map_view).onStop()
        ConnectivityReceiver.instance(this).removeListener(connectivityListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.map_view).onSaveInstanceState(outState)
        // The camera is saved only if the map had loaded. Otherwise zoomToFit finds no keys and
        // fits the route.
        mapboxMap?.let {
            val cameraPosition = it.cameraPosition
            outState.putDouble(LAST_ZOOM_INSTANCE_KEY, cameraPosition.zoom)
            outState.putDouble(LAST_LAT_INSTANCE_KEY, cameraPosition.target.latitude)
            outState.putDouble(LAST_LON_INSTANCE_KEY, cameraPosition.target.longitude)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        findViewById<MapView>(R.id.map_view).onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.map_view).onDestroy()
        locationLabelJob?.cancel()
        poiLabelJob?.cancel()
        poiIconJob?.cancel()
    }

    private fun onBackButtonClick(view: View) = onBackPressed()

    /**
     * Tap handlers run in order: location labels, POI labels, location markers, POI markers. The
     * first one that reports true stops the chain. A tap that hits none of them closes the detail
     * sheet and re-pushes the POI features. Returning true consumes the click.
     */
    private fun onMapClick(latLng: LatLng): Boolean {
        if (!handleLocationTap(latLng, locationLabelViews, LOCATION_MARKER_LABEL_LAYER, LOCATION_MARKER_ID)
            && !handleLocationTap(latLng, poiLabelViews, POI_MARKER_LABEL_LAYER, POI_MARKER_ID)
            && !handlePoiTap(latLng, LOCATION_MARKER_ICON_LAYER, locationFeatures, LOCATION_MARKER_ID, locationSource)
            && !handlePoiTap(latLng, POI_MARKER_ICON_LAYER, poiFeatures, POI_MARKER_ID, poiSource)
        ) {
            findViewById<MapDetailView>(R.id.detail_view).setDetailVisible(false) { setBottomMenuVisible(it) }
            poiSource?.setGeoJson(poiFeatures)
        }
        return true
    }

    /**
     * Serves both label layers. It finds the label under the touch and projects that feature's
     * coordinates to the screen so button rectangles can be placed. It returns true for any label
     * hit, even when neither button was touched, which keeps the tap from also toggling the marker
     * underneath.
     */
    private fun handleLocationTap(latLng: LatLng, labelViews: HashMap<Int, View>, infoLayer: String, idProperty: String): Boolean {
        val map = mapboxMap ?: return false

        val touchPoint = map.projection.toScreenLocation(latLng)

        val infoFeatures = map.queryRenderedFeatures(touchPoint, infoLayer)

        if (infoFeatures.isEmpty()) return false
        val infoFeature: Feature = infoFeatures.first()
        // A feature whose geometry is not a Point gives null, and the tap falls through to the
        // next handler.
        val infoPoint = getLatLngOf(infoFeature) ?: return false
        val infoFile = infoFeatures.first()
        val infoScrnPoint = map.projection.toScreenLocation(infoPoint)

        handleInfoTap(infoFile, touchPoint, infoScrnPoint, labelViews, idProperty)
        return true
    }

    // toggles the selection of the tapped marker; true only when a matching feature was found
    private fun handlePoiTap(latLng: LatLng, markerLayer: String, features: FeatureCollection?, idProperty: String, source: GeoJsonSource?): Boolean {
        val map = mapboxMap ?: return false
        val screenPoint = map.projection.toScreenLocation(latLng)

        val markerFeatures = map.queryRenderedFeatures(screenPoint, markerLayer)

        if (markerFeatures.isEmpty()) return false
        val markerFeature = (markerFeatures.first())
        var handled = false
        features?.features()
                ?.find { markerFeature.getNumberProperty(idProperty).toInt() == it.getNumberProperty(idProperty).toInt() }
                ?.apply {
                    val newSelected = !markerFeature.getBooleanProperty(FEATURE_SELECTED_PROPERTY)
                    addBooleanProperty(FEATURE_SELECTED_PROPERTY, newSelected)
                    firebaseManager.sendItineraryAnalyticsEvent(
                            R.string.ga_event_category_maps,
                            if (getStringProperty(FEATURE_FEATURE_TYPE_PROPERTY) == FEATURE_TYPE_LOCATION) R.string.ga_event_action_maps_location_clicked else R.string.ga_event_action_maps_poi_clicked,
                            getStringProperty(FEATURE_TITLE_PROPERTY))
                    handled = true
                }

        source?.setGeoJson(features)

        return handled
    }

    private fun handleInfoTap(infoFeature: Feature, touchPoint: PointF, infoScrnPoint: PointF, labelViews: HashMap<Int, View>, idProperty: String) {
        // Label views exist only for features that went through createLocationLabels or
        // createPoiLabels. Any other feature makes the tap do nothing.
        val view = labelViews[infoFeature.getNumberProperty(idProperty).toInt()] ?: return
        val infoRect = getInfoRect(view, view.findViewById<ImageView>(R.id.info_button), infoScrnPoint)
        val navigationRect = getInfoRect(view, view.findViewById<ImageView>(R.id.navigation_button), infoScrnPoint)
        // The info button is checked first, so it wins where the two rectangles overlap. Any other
        // feature type does nothing.
        if (infoRect.contains(touchPoint.x.toInt(), touchPoint.y.toInt())) {
            when (infoFeature.getStringProperty(FEATURE_FEATURE_TYPE_PROPERTY)) {
                FEATURE_TYPE_POI -> viewModel.openPoiDetail(infoFeature.getNumberProperty(POI_MARKER_ID).toInt())
                // Plain locations open their info, while nested-itinerary locations are selected
                // as a location item.
                FEATURE_TYPE_LOCATION -> viewModel.openLocationInfo(infoFeature.getNumberProperty(LOCATION_MARKER_ID).toLong())
                FEATURE_TYPE_NESTED_ITINERARY -> viewModel.selectLocationItem(infoFeature.getNumberProperty(LOCATION_MARKER_ID).toLong())
            }
        } else if (navigationRect.contains(touchPoint.x.toInt(), touchPoint.y.toInt())) {
            getLatLngOf(infoFeature)?.let { navigateTo(it) }
        }
    }

    // hit rect of an icon inside a label drawn above the marker at screenPoint
    private fun getInfoRect(infoView: View, icon: ImageView, screenPoint: PointF): Rect {

        val iconRect = Rect()
        icon.getHitRect(iconRect)
        iconRect.offset(screenPoint.x.toInt(), screenPoint.y.toInt())

        iconRect.offset(-infoView.measuredWidth / 2,
                -infoView.measuredHeight / 2 - icon.measuredHeight / 2 - infoView.findViewById<ImageView>(
                    R.id.info_arrow
                ).measuredHeight - infoView.measuredHeight / INFO_HEIGHT_ICON_FRACTION_OFFSET)

        return iconRect
    }

    /**
     * Offline shows an error. Without permission, the destination is saved and permissions are
     * requested, and the result callback retries. Otherwise the last known device position, which
     * may be null, is used as the route origin.
     */
    private fun navigateTo(latLng: LatLng) {
        if (!NetworkMonitor.hasConnectedNetwork()) {
            showToast(R.string.error_network)
        } else if (!PermissionsManager.areLocationPermissionsGranted(this)) {
            pendingLatLng = latLng // needed when permission just requested
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST_CODE)
        } else {
            val currentLatLng = mapboxMap!!.locationComponent.lastKnownLocation?.let { LatLng(it.latitude, it.longitude) }
            openGoogleMaps(this, latLng, currentLatLng)
        }
    }

    /**
     * First tries the Google Maps app through its package: a navigation URI when there is no
     * origin, a directions URL otherwise. If that app is missing, the web directions URL is opened
     * with no package set, so any browser can handle it.
     */
    private fun openGoogleMaps(context: Context, destination: LatLng, origin: LatLng?) {
        val uri = if (origin == null) getNavigationUri(destination) else getDirectionsUrl(destination, origin)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.setPackage("com.google.android.apps.maps")
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // no Google Maps app, fall back to the web directions
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getDirectionsUrl(destination, origin))))
        }
    }

    private fun getNavigationUri(destination: LatLng): String {
        // For example, a destination of 40.1, -3.5 gives "google.navigation:q=40.1,-3.5".
        return "google.navigation:q=" + destination.latitude + "," + destination.longitude
    }

    private fun getDirectionsUrl(destination: LatLng, origin: LatLng?): String {
        // With origin 40.0, -3.6 the result ends in "&origin=40.0,-3.6". Without an origin, only
        // the destination is given.
        val url = "https://www.google.com/maps/dir/?api=1&destination=" + destination.latitude + "," + destination.longitude
        return if (origin != null) url + "&origin=" + origin.latitude + "," + origin.longitude else url
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_REQUEST_CODE) {
            // Both entries must be granted, in the order requested: coarse, then fine. The delayed
            // retry captures the destination itself, so clearing pendingLatLng below does not
            // affect it.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                enableLocation()
                pendingLatLng?.let { Handler().postDelayed({ navigateTo(it) }, NAVIGATION_DELAY) }
            } else {
                showToast(R.string.error_maps_navigation_location_permissions_disabled)
            }
            pendingLatLng = null  // remove now it's done
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as with a cancelled dialog, grants nothing.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                enableLocation()
            }
        }
    }

    private fun loadMapStyle(satelliteMode: Boolean) {
        findViewById<MapView>(R.id.map_view).getMapAsync { onMapReady(satelliteMode, it) }
    }

    /**
     * The map is stored before its style loads, so observers and click handlers can already reach
     * it.
     */
    private fun onMapReady(satelliteMode: Boolean, map: MapboxMap) {
        mapboxMap = map
        val theme = if (satelliteMode) SATELLITE_THEME else OUTDOOR_THEME
        map.setStyle(theme) { onStyleLoaded(map, it) }
    }

    /**
     * Data is requested only after the style has loaded, so the mapDataState handler can add
     * sources and layers to a live style.
     */
    private fun onStyleLoaded(map: MapboxMap, style: Style) {
        map.uiSettings.run {
            isCompassEnabled = false
            isLogoEnabled = false
            isAttributionEnabled = false
            isRotateGesturesEnabled = false
            isDoubleTapGesturesEnabled = false
        }

        map.setMaxZoomPreference(MAX_ZOOM)
        map.setMinZoomPreference(MIN_ZOOM)

        updateScale(findViewById<MapScaleView>(R.id.map_scale), map)

        // Once movement stops, the scale bar fades out over 2 s. onCameraMove makes it opaque
        // again at once.
        map.addOnCameraIdleListener {
            hideScaleView()
        }

        map.addOnCameraMoveListener {
            onCameraMove(map)
        }

        viewModel.loadMapData(itineraryId)
    }

    private fun setMapTitle(title: String) {
        findViewById<TextView>(R.id.map_title).text = title
    }

    /**
     * Needs both map and style. The marker image goes in first, label bitmaps are started in the
     * background, then come the source, the numbered icon layer and the label layer.
     */
    private fun addLocationLayers(infoLabelWidth: Int) {
        val map = mapboxMap ?: return
        val style = map.style ?: return

        markerDrawable?.let { style.addImage(LOCATION_MARKER_ICON, it) }

        createLocationLabels(style, infoLabelWidth)

        locationSource = GeoJsonSource(LOCATION_MARKER_SOURCE, locationFeatures)
        style.addSource(locationSource!!)  // use !! as locationSource is set above but compiler thinks it may not

        // The "{...}" token in textField is replaced per feature with its number property, which
        // is the location's position plus one.
        val symbolNumberLayer = SymbolLayer(LOCATION_MARKER_ICON_LAYER, LOCATION_MARKER_SOURCE)
        symbolNumberLayer.withProperties(
                PropertyFactory.iconImage(LOCATION_MARKER_ICON),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.textField("{$LOCATION_MARKER_NUMBER}"),
                PropertyFactory.textFont(arrayOf("DIN Offc Pro Regular", "Arial Unicode MS Regular")),
                PropertyFactory.textColor(ContextCompat.getColor(this@MapActivity, R.color.galsatia_orange)),
                PropertyFactory.textSize(12f),
                PropertyFactory.textAllowOverlap(true)
        )
        style.addLayer(symbolNumberLayer)

        // Each feature uses its own label bitmap through the id token. The filter shows labels
        // only for selected features, drawn 45 units above the marker.
        val symbolImageLayer = SymbolLayer(LOCATION_MARKER_LABEL_LAYER, LOCATION_MARKER_SOURCE)
        symbolImageLayer.withProperties(
                PropertyFactory.iconImage("${LOCATION_MARKER_LABEL_LAYER}_{${LOCATION_MARKER_ID}}"),
                PropertyFactory.iconOffset(arrayOf(0f,-45f)),
                PropertyFactory.iconAllowOverlap(true))
                .withFilter(Expression.eq(Expression.get(FEATURE_SELECTED_PROPERTY), true))
        style.addLayer(symbolImageLayer)
    }

    /**
     * The POI icon layer is placed below the location label layer, so addLocationLayers must run
     * first, as applyTheme does. The icon layer shows visible POIs. The label layer needs both
     * visible and selected.
     */
    private fun addPoiLayers(poiIcons: List<PoiIconItem>, infoLabelWidth: Int) {
        val map = mapboxMap ?: return
        val style = map.style ?: return

        createPoiIcons(poiIcons, style)
        createPoiLabels(style, infoLabelWidth)

        poiSource = GeoJsonSource(POI_MARKER_SOURCE, poiFeatures)
        style.addSource(poiSource!!)  // use !! as poiSource is set above but compiler thinks it may not

        val symbolIconLayer = SymbolLayer(POI_MARKER_ICON_LAYER, POI_MARKER_SOURCE)
        symbolIconLayer.withProperties(
                PropertyFactory.iconImage("${POI_MARKER_ICON_LAYER}_{${POI_MARKER_ICON_ID}}"),
                PropertyFactory.iconAllowOverlap(true))
                .withFilter(Expression.eq(Expression.get(PROPERTY_VISIBLE), true))
        style.addLayerBelow(symbolIconLayer, LOCATION_MARKER_LABEL_LAYER)

        val symbolImageLayer = SymbolLayer(POI_MARKER_LABEL_LAYER, POI_MARKER_SOURCE)
        symbolImageLayer.withProperties(
                PropertyFactory.iconImage("${POI_MARKER_LABEL_LAYER}_{${POI_MARKER_ID}}"),
                PropertyFactory.iconOffset(arrayOf(0f,-45f)),
                PropertyFactory.iconAllowOverlap(true))
                .withFilter(Expression.all(Expression.eq(Expression.get(PROPERTY_VISIBLE), true), Expression.eq(Expression.get(FEATURE_SELECTED_PROPERTY), true)))
        style.addLayer(symbolImageLayer)
    }

    private fun showDetailItem(item: MapDetailItem) {
        val detail = findViewById<MapDetailView>(R.id.detail_view)
        // A result of -1 means the item was not shown. Otherwise the result becomes the camera's
        // bottom padding when the sheet opens.
        val pos = detail.showItem(item)
        if (pos > -1) {
            detail.setDetailVisible(true) { setBottomMenuVisible(it, item.latLng, pos) }
        }
    }

    private fun showMapDetails(items: List<MapDetailItem.Poi>) {
        findViewById<MapDetailView>(R.id.detail_view).showPois(this, items)
    }

    private fun getLatLngOf(feature: Feature): LatLng? {
        return (feature.geometry() as? Point)?.let {
            LatLng(it.latitude(), it.longitude())
        }
    }

    /**
     * Moves at once, without animation, to zoom ZOOM on the target. Bottom padding, when given,
     * shifts the visible centre upward.
     */
    private fun moveCamera(latLng: LatLng, padBottom: Int? = null) {
        mapboxMap?.let { map ->
            val camera = CameraPosition.Builder()
            padBottom?.let { padding ->
                camera.padding(0.0, 0.0, 0.0, padding.toDouble())
            }
            camera.zoom(ZOOM)
                    .target(latLng)

            map.moveCamera(CameraUpdateFactory.newCameraPosition(camera.build()))
        }
    }

    private fun zoomToFit(pois: List<LatLng>) {
        // attempt to restore last zoom
        savedBundle?.let { bundle ->
            val zoom = bundle.getDouble(LAST_ZOOM_INSTANCE_KEY, -1.0)
            val lat = bundle.getDouble(LAST_LAT_INSTANCE_KEY, -1.0)
            val lon = bundle.getDouble(LAST_LON_INSTANCE_KEY, -1.0)

            if (zoom != -1.0 && lat != -1.0 && lon != -1.0) {
                mapboxMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), zoom))
                return
            }
        }

        // fit the camera to all points
        val builder = LatLngBounds.Builder()
        pois.forEach { builder.include(LatLng(it.latitude, it.longitude)) }
        val bounds = builder.build()

        // convert padding to screen pixels (dips to pixels)
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIP_TO_MAPBOX_SCALE_FACTOR, resources.displayMetrics).toInt()
        // Left, top and right get the same padding, and the bottom gets twice as much, e.g. 128,
        // 128, 128 and 256 px.
        mapboxMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding, padding, padding, ZOOM_ALL_OFFSET_FACTOR * padding))
    }

    private fun showToast(id: Int) {
        Toast.makeText(this@MapActivity, getString(id), Toast.LENGTH_SHORT).show()
    }

    private fun registerObservers() {
        val self = this
        viewModel.urlState.observe(self, Observer {
            setMapTitle(it)
        })
        viewModel.satelliteState.observe(self, EventObserver {
            this.loadMapStyle(it)
        })
        // The pair holds POI icons and the satellite flag. setStyle replaces the style with all
        // its sources and layers, so applyTheme adds them again from the existing feature
        // collections.
        viewModel.filterState.observe(self, EventObserver { data ->
            val icons  = data.first
            val state = data.second
            mapboxMap?.let { map ->
                val theme = if (state) SATELLITE_THEME else OUTDOOR_THEME
                map.setStyle(theme) { applyTheme(state, icons) }
            }
        })
        viewModel.labelsVisibleState.observe(self, Observer {
            setAllSelected(it)
        })
        // Features are built before applyTheme turns them into layers. POI features and icons are
        // built only when the result has POIs. enableLocation comes after the layers because the
        // location puck is placed below the location label layer.
        viewModel.mapDataState.observe(self, Observer {
            val result = it.first
            val satellite = it.second
            findViewById<MapDetailView>(R.id.detail_view)
                .showNestings(this, result.locations.filter { location -> location.nestedItinerary != null })
            buildLocationFeatures(result.locations)

            val poiIcons = result.pois?.let { pois ->
                buildPoiFeatures(pois)
                buildIconFilters(pois, result.filters)
            }
            applyTheme(satellite, poiIcons.orEmpty())

            enableLocation()

            mapboxMap?.addOnMapClickListener(mapClickListener)
        })
        viewModel.iconsState.observe(self, Observer {
            this.updateBottomMenu(it)
        })
        viewModel.listEventState.observe(self, Observer {
            this.handleMapEvent(it)
        })
        viewModel.detailItemsState.observe(self, Observer {
            this.showMapDetails(it)
        })
        // Fills the sheet title, opens the sheet and selects the matching marker.
        viewModel.poiDetailState.observe(self, EventObserver {
            findViewById<MapDetailView>(R.id.detail_view).findViewById<TextView>(R.id.map_detail_name).text = it.name
            this.showDetailItem(it)
            this.selectPoiMarker(it)
        })
        viewModel.locationItemState.observe(self, EventObserver {
            this.showDetailItem(it)
        })
        viewModel.mapDocumentState.observe(self, EventObserver {
            when (it) {
                is DocumentAction.Web -> {
                    FileOpener.openUrl(self, it.url, it.name)
                }
                is DocumentAction.Asset -> {
                    MainPdfActivity.start(self, it.title, it.fileName, it.localPath)
                }
            }
        })
        viewModel.centerState.observe(self, Observer {
            this.moveCamera(it)
        })
        viewModel.routePointsState.observe(self, Observer {
            this.zoomToFit(it)
        })
        viewModel.itineraryIdState.observe(self, EventObserver {
            FeaturesActivity.start(self, it, itineraryId)
        })
        viewModel.navigateState.observe(self, EventObserver {
            MainActivity.launchWithParent(self, it.nestedItineraryId, it.parentItineraryId)
        })
        // The pair is a string resource and an optional throwable. Without a throwable, an
        // exception carrying the same message is logged.
        viewModel.errorState.observe(self, EventObserver {
            Toast.makeText(self, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second?: Exception(getString(it.first)))
        })
    }

    private fun hideScaleView() {
        findViewById<MapScaleView>(R.id.map_scale).animate().alpha(0f).setDuration(2000).start()
    }

    private fun onCameraMove(map: MapboxMap) {
        val scaleView = findViewById<MapScaleView>(R.id.map_scale)
        // Any fade still running is replaced by a zero-length animation back to full opacity.
        if (scaleView.alpha < 1f) {
            scaleView.animate().setDuration(0).alpha(1f).start()
        }

        updateScale(scaleView, map)

        val view = findViewById<MapDetailView>(R.id.detail_view)

        // labels are shown automatically only while zoomed in and no detail is open
        if (view.visibility == View.GONE) {
            if (map.cameraPosition.zoom >= ZOOM_TO_SHOW_POIS) {
                if (!zoomedIn) {
                    zoomedIn = true
                    setPoiSelected(true)
                    if (!viewModel.isSatelliteVisible())
                    setAllSelected(true)
                }
            } else {
                if (zoomedIn) {
                    zoomedIn = false
                    setPoiSelected(false)
                    if (!viewModel.isSatelliteVisible())
                    setAllSelected(false)
                }
            }
        }
    }

    /**
     * Returns null and leaves the scale unchanged when the camera has no target.
     */
    private fun updateScale(view: MapScaleView, map: MapboxMap): Unit? {
        return map.cameraPosition.target?.let {
            view.update(map.cameraPosition.zoom.toFloat(), it.latitude)
        }
    }

    @SuppressLint("MissingPermission")
    private fun enableLocation() {
        if (!PermissionsManager.areLocationPermissionsGranted(this)) {
            return
        }

        val padding = doubleArrayOf(0.0,
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 750.0 else 250.0,
            0.0, 0.0)

        val map = mapboxMap ?: return
        val style = map.style ?: return
        val componentActivationOptions = LocationComponentActivationOptions
                .builder(this, style)
                .locationComponentOptions(LocationComponentOptions.builder(this)
                        .pulseEnabled(true)
                        .layerBelow(LOCATION_MARKER_LABEL_LAYER)
                        .build())
                .build()

        map.cameraPosition = CameraPosition.Builder().padding(padding).build()

        val locationComponent = map.locationComponent
        // The component must be activated with a style before it can be enabled or given a render
        // mode.
        locationComponent.activateLocationComponent(componentActivationOptions)
        locationComponent.isLocationComponentEnabled = true
        locationComponent.renderMode = RenderMode.COMPASS
    }

    /** Turns the user-location puck on or off, once the location component has been activated. */
    fun setTracking(enabled: Boolean) {
        // If there is no map, or the component has not been activated by enableLocation yet, the
        // chain stops and nothing changes.
        mapboxMap?.locationComponent?.takeIf { it.isLocationComponentActivated }?.isLocationComponentEnabled = enabled
    }

    private fun buildLocationFeatures(itineraryLocations: List<MapDetailItem.LocationItem>) {
        // New features start selected when the map is already zoomed in past the threshold,
        // matching what onCameraMove would have done.
        val inSelectionMode = mapboxMap?.let { it.cameraPosition.zoom >= ZOOM_TO_SHOW_POIS } == true

        locationFeatures = FeatureCollection.fromFeatures(itineraryLocations
            .mapNotNull { location ->
                val coords = location.location
                // A location missing its longitude or latitude is left off the map.
                val point = Point.fromLngLat(coords.longitude ?: return@mapNotNull null, coords.latitude ?: return@mapNotNull null)
                Feature.fromGeometry(point).apply {
                    addNumberProperty(LOCATION_MARKER_ID, location.id)
                    addBooleanProperty(FEATURE_SELECTED_PROPERTY, inSelectionMode)
                    addStringProperty(FEATURE_FEATURE_TYPE_PROPERTY, if (location.nestedItinerary != null) FEATURE_TYPE_NESTED_ITINERARY else FEATURE_TYPE_LOCATION)
                    // Positions are shown counting from one, e.g. position 0 is labelled 1.
                    addNumberProperty(LOCATION_MARKER_NUMBER, coords.position + 1L)
                    addStringProperty(FEATURE_TITLE_PROPERTY, location.name)
                    // Missing URLs are stored as "", which createInfoWindow treats the same as
                    // absent.
                    addStringProperty(FEATURE_FILE_URL_PROPERTY, coords.documentUrl ?: "")
                    addStringProperty(FEATURE_WEB_URL_PROPERTY, coords.webpageUrl ?: "")
                }
            })

        ContextCompat.getDrawable(this, R.drawable.map_marker)?.let { markerDrawable = it }
    }

    private fun buildPoiFeatures(pois: List<PoiDetail>) {
        val inSelectionMode = mapboxMap?.let { it.cameraPosition.zoom >= ZOOM_TO_SHOW_POIS } == true

        // POIs start hidden. The list events handled in handleMapEvent later mark them visible.
        poiFeatures = FeatureCollection.fromFeatures(pois.mapNotNull { detail ->
            val coords = detail.poi
            // A POI without coordinates cannot be placed on the map.
            val point = Point.fromLngLat(coords.longitude ?: return@mapNotNull null, coords.latitude ?: return@mapNotNull null)
            Feature.fromGeometry(point).apply {
                addStringProperty(FEATURE_FEATURE_TYPE_PROPERTY, FEATURE_TYPE_POI)
                addNumberProperty(POI_MARKER_ID, coords.id)
                // A missing icon id becomes -1, and setPoiVisible and showPoiMarkers then match it
                // against -1.
                addNumberProperty(POI_MARKER_ICON_ID, coords.iconId ?: -1)
                addBooleanProperty(FEATURE_SELECTED_PROPERTY, inSelectionMode)
                addBooleanProperty(PROPERTY_VISIBLE, false)
                addStringProperty(FEATURE_TITLE_PROPERTY, coords.title ?: "")
                addStringProperty(FEATURE_FILE_URL_PROPERTY, coords.url ?: "")
                addStringProperty(FEATURE_WEB_URL_PROPERTY, coords.webpageUrl ?: "")
                addStringProperty(FEATURE_DESCRIPTION_PROPERTY, coords.description ?: "")
            }
        })
    }

    // need to async generate icons for list of poi icons
    private fun createPoiIcons(poiIcons: List<PoiIconItem>, style: Style) {
        for (icon in poiIcons) {
            poiIconJob =
                CoroutineScope(Dispatchers.Default).launch {
                    BitmapFactory.decodeByteArray(icon.bmp, 0, icon.bmp.size)?.let { iconBitmap ->
                        withContext(Dispatchers.Main) {
                            if (style.isFullyLoaded) {
                                style.addImage("${POI_MARKER_ICON_LAYER}_${icon.iconId}", iconBitmap)
                            }
                        }
                    }
                }
        }
    }

    // need to async generate labels for list of features
    private fun createLocationLabels(style: Style, infoWidth: Int) {
        // Does nothing when no location features have been built.
        val fs = locationFeatures
        fs?.features()?.forEach {
            createLocationLabel(style, it, infoWidth)
        } ?: return
    }

    private fun createLocationLabel(style: Style, feature: Feature, infoWidth: Int) {
        val view = createInfoWindow(infoWidth, feature)
        // The view is stored before it is rendered, so taps can measure it whatever the background
        // job's state.
        locationLabelViews[feature.getNumberProperty(LOCATION_MARKER_ID).toInt()] = view
        // Icon Creation can take time so doing in a background thread. Only adding to style in UI thread at end when done
        locationLabelJob = CoroutineScope(Dispatchers.Default).launch {
            viewToBitmap(view).let { imageBitmap ->
                withContext(Dispatchers.Main) {
                    if (style.isFullyLoaded) {
                        style.addImage("${LOCATION_MARKER_LABEL_LAYER}_${feature.getNumberProperty(LOCATION_MARKER_ID)}", imageBitmap)
                    }
                }
            }
        }
    }

    // need to async generate labels for list of features
    private fun createPoiLabels(style: Style, infoWidth: Int) {
        val fs = poiFeatures
        fs?.features()?.forEach {
            createPoiLabel(style, it, infoWidth)
        } ?: return
    }

    private fun createPoiLabel(style: Style, feature: Feature, infoWidth: Int) {
        val view = createInfoWindow(infoWidth, feature)
        // Same flow as createLocationLabel, for POIs, keyed by POI id.
        poiLabelViews[feature.getNumberProperty(POI_MARKER_ID).toInt()] = view
        // Icon Creation can take time so doing in a background thread. Only adding to style in UI thread at end when done
        poiLabelJob = CoroutineScope(Dispatchers.Default).launch {
            viewToBitmap(view).let { imageBitmap ->
                withContext(Dispatchers.Main) {
                    if (style.isFullyLoaded) {
                        style.addImage("${POI_MARKER_LABEL_LAYER}_${feature.getNumberProperty(POI_MARKER_ID)}", imageBitmap)
                    }
                }
            }
        }
    }

    private fun createInfoWindow(infoWidth: Int, feature: Feature): View {
        val infoView = View.inflate(this, R.layout.view_map_info_window, null)
        infoView.findViewById<AdjustedTextView>(R.id.info_title).apply {
            maxWidth = infoWidth
            text = feature.getStringProperty(FEATURE_TITLE_PROPERTY)
        }

        val fileUrl = feature.getStringProperty(FEATURE_FILE_URL_PROPERTY)
        // The info button shows if there is a file URL, else a web URL, else a description or a
        // nested-itinerary type. Location features have no description property, so a location
        // with no URLs shows it only when it is nested.
        var showIcon = !fileUrl.isNullOrEmpty()

        if (!showIcon) {
            val webUrl = feature.getStringProperty(FEATURE_WEB_URL_PROPERTY)
            showIcon = !webUrl.isNullOrEmpty()
        }

        if (!showIcon) {
            val description = feature.getStringProperty(FEATURE_DESCRIPTION_PROPERTY)
            showIcon = !description.isNullOrEmpty() || feature.getStringProperty(FEATURE_FEATURE_TYPE_PROPERTY) == FEATURE_TYPE_NESTED_ITINERARY
        }

        infoView.findViewById<ImageView>(R.id.info_button).visibility = if (showIcon) View.VISIBLE else View.GONE

        return infoView
    }

    private fun getIntExtraOrNull(key: String): Int? {
        // -1 is the default, so an absent extra or any negative value gives null, while 0 is kept.
        val value = intent.getIntExtra(key, -1)
        return if (value > -1) value else null
    }

    // poi filters changed, set the new markers to visible
    private fun setPoiVisible(visible: Boolean, filterId: Int?) {
        val fs = poiFeatures

        if (filterId == null) { // no filter, so just do all
            fs?.features()?.forEach {
                if (!visible) {
                    it.addBooleanProperty(FEATURE_SELECTED_PROPERTY, false)
                }
                it.addBooleanProperty(PROPERTY_VISIBLE, visible)
            }
        } else {  // only the markers with this icon
            fs?.features()
                    ?.filter { it.getNumberProperty(POI_MARKER_ICON_ID) == filterId }
                    ?.forEach {
                        if (!visible) {
                            it.addBooleanProperty(FEATURE_SELECTED_PROPERTY, false)
                        }
                        it.addBooleanProperty(PROPERTY_VISIBLE, visible)
                    }
        }

        poiSource?.setGeoJson(poiFeatures)
    }

    private fun setAllSelected(selected: Boolean) {
        val fs = locationFeatures

        // Location labels are drawn for every feature that is selected, so this shows or hides
        // them all together.
        fs?.features()?.forEach {
            it.addBooleanProperty(FEATURE_SELECTED_PROPERTY, selected)
        }
        locationSource?.setGeoJson(locationFeatures)
    }

    // select or deselect the visible poi markers
    private fun setPoiSelected(on: Boolean) {
        // Hidden POIs keep their current selection.
        val fs = poiFeatures
        fs?.features()
            ?.filter {
                it.getBooleanProperty(PROPERTY_VISIBLE)
            }
            ?.forEach {
                it.addBooleanProperty(FEATURE_SELECTED_PROPERTY, on)
            }
        poiSource?.setGeoJson(poiFeatures)
    }

    private fun selectPoiMarker(poi: MapDetailItem.Poi) {
        // Only one POI stays selected. A hidden POI is not selected, so it shows no label.
        clearPoiSelection()
        poiFeatures?.features()
                ?.find { it.getNumberProperty(POI_MARKER_ID).toInt() == poi.id.toInt() }
                ?.apply {
                    if (getBooleanProperty(PROPERTY_VISIBLE)) {
                        addBooleanProperty(FEATURE_SELECTED_PROPERTY, true)
                    }
                }

        poiSource?.setGeoJson(poiFeatures)
    }

    // de-select them all  for poi markers
    private fun clearPoiSelection() {
        // Changes the features without pushing them. The caller must call setGeoJson afterwards,
        // as selectPoiMarker does.
        val fs = poiFeatures
        fs?.features()
            ?.filter {
                it.getBooleanProperty(FEATURE_SELECTED_PROPERTY) == true
            }
            ?.forEach {
                it.addBooleanProperty(FEATURE_SELECTED_PROPERTY, false)
            }
    }

    // adapts the screen colours to the map style and adds the marker layers
    private fun applyTheme(satelliteMode: Boolean, poiIcons: List<PoiIconItem>) {
        window.decorView.systemUiVisibility = if (satelliteMode) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        findViewById<ImageView>(R.id.map_back_button).setImageResource(if (satelliteMode) R.drawable.ic_arrow_back_white else R.drawable.ic_arrow_back_black)

        val color = ContextCompat.getColor(this, if (satelliteMode) android.R.color.white else android.R.color.black)

        findViewById<TextView>(R.id.map_title).setTextColor(color)

        findViewById<MapDetailView>(R.id.detail_view).setBackgroundTint(color)

        val infoOffset = (resources.displayMetrics.widthPixels * INFO_WINDOW_FRACTION).toInt()

        addLocationLayers(infoOffset)
        addPoiLayers(poiIcons, infoOffset)
    }

    private fun updateBottomMenu(icons: List<PoiItem>?) {
        // A null list empties the menu.
        bottomMenuAdapter.setPoiIcons(icons.orEmpty())

        findViewById<BottomMenu>(R.id.bottom_menu).showArrowIfOverflow(findViewById<MapView>(R.id.map_view).width)
    }

    private fun handleMapEvent(event: ListChange) {
        when (event) {
            is ListChange.Items -> showPoiMarkers(event.iconIds)
            is ListChange.IconToggled -> setPoiVisible(event.visible, event.iconId)
            // Loaded shows every POI and Cleared hides every POI. The other events affect only the
            // given icon ids.
            ListChange.Loaded -> setPoiVisible(true, null)
            ListChange.Cleared -> setPoiVisible(false, null)
        }
    }

    private fun showPoiMarkers(poiIconIds: List<Int>) {
        // Marks matching POIs visible and never hides the others. An empty list changes nothing
        // but still pushes the features.
        if (poiIconIds.isNotEmpty()) {
            val fs = poiFeatures
            fs?.features()
                    ?.filter { poiIconIds.contains(it.getNumberProperty(POI_MARKER_ICON_ID)) }
                    ?.forEach {
                        it.addBooleanProperty(PROPERTY_VISIBLE, true)
                    }
        }
        poiSource?.setGeoJson(poiFeatures)
    }

    private fun setBottomMenuVisible(visible: Boolean, latLng: LatLng? = null, bottomPadding: Int? = null) {
        // Passing true hides the bottom menu and the title. Passing false shows them. A given
        // position also moves the camera there.
        findViewById<BottomMenu>(R.id.bottom_menu).visibility = if (!visible) View.VISIBLE else View.GONE
        latLng?.let { moveCamera(it, bottomPadding) }
        findViewById<TextView>(R.id.map_title).visibility = if (visible) View.GONE else View.VISIBLE
    }

    private fun viewToBitmap(view: View): Bitmap {
        // An unspecified measure gives the view its natural size. Layout at the origin then fixes
        // child positions before drawing.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)

        val w = view.measuredWidth
        val h = view.measuredHeight

        view.layout(0, 0, w, h)

        // Build the Bitmap
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // The bitmap is cleared to transparent so only the drawn label shows on the map.
        bitmap.eraseColor(Color.TRANSPARENT)
        view.draw(Canvas(bitmap))

        return bitmap
    }
}
