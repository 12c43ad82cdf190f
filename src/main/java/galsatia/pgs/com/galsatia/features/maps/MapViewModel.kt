/*
 * Backs the map screen by loading POIs and locations, map settings and a screen URL from
 * GalsatiaRepository on the IO scheduler, then applying each result on the main scheduler to
 * LiveData outputs that the view reads. Each user action (labels, satellite, a POI icon, show-all,
 * clear) first writes the new setting through the repository. Only that call's success callback
 * changes local state and republishes the icon bar and the detail list. The icon bar is made of
 * POI icon filters plus static options with negative ids, and controlsEnabled decides whether the
 * satellite option is present. bundleData should be set through init before loadMapPoints, because
 * its locationId and poiId steer the query, the filter ids, which detail opens and where the
 * camera goes.
 */
package galsatia.pgs.com.galsatia.features.maps

import javax.inject.Inject
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.appex.oliverstravels.R
import com.mapbox.mapboxsdk.geometry.LatLng
import galsatia.pgs.com.galsatia.features.maps.model.MapBundleData
import galsatia.pgs.com.galsatia.features.maps.model.MapEvent
import galsatia.pgs.com.galsatia.features.maps.model.MapPointsData
import galsatia.pgs.com.galsatia.features.maps.model.PoiItemFactory
import app.viewmodel.FeatureListener
import app.resource.Resource
import app.itinerary3.Event
import app.itinerary3.PoiItem
import app.itinerary3.SchedulerPair
import app.itinerary3.buildIconFilters
import app.itinerary3.sortMapDetailItems
import app.itinerary3.toMapDetailItems
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem
import galsatia.pgs.com.galsatia.model.assets.Asset
import app.storage.extractFileName

/**
 * FeatureListener is met only by onItinerarySelected, which forwards the id as an Event. Every
 * subscription handle is kept, so a new request of the same kind disposes the previous one, and
 * onCleared disposes them all.
 */
class MapViewModel @Inject constructor(private val schedulersProvider: SchedulerPair, private val galsatiaRepository: GalsatiaRepository): ViewModel(), FeatureListener {

    /**
     * Payload of navigateState: the id of the itinerary that owns the chosen location, and the id
     * that switchItinerary emitted for the nested itinerary.
     */
    data class NavigateToMainData(
        val parentItineraryId: Long,
        val nestedItineraryId: Long
    )

    // Disposables

    private var settingsDisposable: Disposable? = null
    /**
     * Each handle is disposed before it is reassigned, so only the latest request of its kind can
     * still deliver a callback.
     */
    private var screenDisposable: Disposable? = null
    private var locationPointsDisposable: Disposable? = null
    private var labelsToggleDisposable: Disposable? = null
    private var satelliteToggleDisposable: Disposable? = null
    /**
     * Shared by updateSelectedIcons, togglePoiIcon and resetIcons, so starting any one of them
     * cancels a pending request from the others.
     */
    private var iconsUpdateDisposable: Disposable? = null
    private var assetDisposable: Disposable? = null
    private var navigateDisposable: Disposable? = null

    // State

    var controlsEnabled = false
        private set
    /**
     * Mirrors the stored labels setting: filled by onSettingsLoaded and flipped only after
     * setLabelsEnabled succeeds.
     */
    var labelsVisible = false
        private set
    var satelliteVisible = false
        private set
    /**
     * Enabled POI icon ids. It is null until map points load and empty after a clear; in both
     * cases filterDetailItems shows every item rather than none.
     */
    var poiIconIds: List<Int>? = null
        private set

    // Output

    val labelsVisibleState = MutableLiveData<Boolean>()
    val urlState = MutableLiveData<String>()
    /**
     * The Boolean is labelsVisible at the moment the points were loaded, not a live value.
     */
    val mapDataState = MutableLiveData<Pair<MapPointsData, Boolean>>()
    /**
     * Items are changed in place by the toggle handlers, and the list is then reassigned,
     * sometimes to itself, so observers are notified again.
     */
    val iconsState = MutableLiveData<List<PoiItem>?>()
    val centerState = MutableLiveData<LatLng>()
    val routePointsState = MutableLiveData<List<LatLng>>()
    val filterState = MutableLiveData<Event<Pair<List<PoiItem.PoiIconItem>, Boolean>>>()
    val satelliteState = MutableLiveData<Event<Boolean>>()
    val listEventState = MutableLiveData<MapEvent.ListChange>()
    val mapDocumentState = MutableLiveData<Event<MapEvent.Document>>()
    var bundleData = MapBundleData()
        set(value) {
            field = value
        }
    val detailItemsState = MutableLiveData<List<MapDetailItem.Poi>>()
    val poiDetailState = MutableLiveData<Event<MapDetailItem.Poi>>()
    val locationItemState = MutableLiveData<Event<MapDetailItem.LocationItem>>()
    val navigateState = MutableLiveData<Event<NavigateToMainData>>()
    val errorState = MutableLiveData<Event<Pair<Int, Throwable?>>>()
    val itineraryIdState = MutableLiveData<Event<Long>>()

    /**
     * The same option instances are reused in every rebuilt icon list, so their mutable isSelected
     * flag is shared. The toggle handlers find them by these ids (-3 labels, -2 satellite).
     */
    private val showLabelsOption = PoiItem.StaticPoiIconItem(
        -3,
        R.string.maps_show_all_labels_icon_title,
        R.drawable.ic_maps_show_labels,
        false
    )

    private val satelliteOption = PoiItem.StaticPoiIconItem(
        -2,
        R.string.maps_satellite_icon_title,
        R.drawable.ic_maps_satellite,
        false
    )

    /**
     * Only one of show-all and clear is put at the end of the bar by buildFilterItems, and only
     * when there are at least four POI icon filters.
     */
    private val showAllOption = PoiItem.StaticPoiIconItem(
        -4,
        R.string.maps_show_all_icon_title,
        R.drawable.ic_maps_show_all,
        false
    )

    private val clearOption = PoiItem.StaticPoiIconItem(
        -5,
        R.string.maps_clear_icon_title,
        R.drawable.ic_maps_clear,
        false
    )

    // Handlers

    private fun onLabelsToggled() {
        // Runs only after the repository write succeeded, so a failed write leaves the flag and
        // the bar unchanged.
        labelsVisible = !labelsVisible
        iconsState.value?.find { it.id == -3 }?.isSelected = labelsVisible
        // Reassigning the same list re-emits it so observers pick up the changed isSelected flag.
        iconsState.value = iconsState.value
        // Filters come from the loaded POIs and the enabled ids stored in the map data, not from
        // the current poiIconIds. With no map data loaded, an empty filter list is sent.
        val iconFilters = mapDataState.value?.first?.pois?.let { pois ->
            buildIconFilters(pois, mapDataState.value?.first?.enabledPoiIds)
        }
        filterState.value = Event(Pair(iconFilters ?: emptyList(), labelsVisible))
    }

    private fun onLabelsToggleError(e: Throwable) {
        errorState.value = Event(Pair(R.string.error_general_loading, e))
    }

    /**
     * Marks every POI icon filter selected and swaps show-all for clear at the end. It emits
     * Loaded but does not call updateDetailItems.
     */
    private fun onShowAllSelected(poiIconIds: List<Int>) {
        this.poiIconIds = poiIconIds
        iconsState.value = iconsState.value?.toMutableList()?.apply {
            remove(showAllOption)
            add(clearOption)
            filterIsInstance<PoiItem.PoiIconItem>().forEach { it.isSelected = true }
        }

        listEventState.value = MapEvent.ListChange.Loaded
    }

    private fun onShowAllLoadError(e: Throwable) {
        errorState.value = Event(Pair(R.string.error_general_loading, e))
    }

    /**
     * Passes skip the maps category, an action id and a label built from the file name part of
     * fileUrl, the location title and the itinerary name. It then publishes the asset's local path
     * for the view to open.
     */
    private fun onLocationAssetLoaded(title: String, fileUrl: String, asset: Asset) {
        galsatiaRepository.skip(
            R.string.ga_event_category_maps,
            R.string.ga_event_action_maps_location_pdf_opened,
            { itinerary ->
                "${fileUrl.extractFileName()} in $title in ${itinerary?.name}"
            }
        )
        mapDocumentState.value = Event(
            MapEvent.Document.Asset(
                title,
                asset.localPath,
                asset.fileName
            )
        )
    }

    private fun onAssetLoadError(e: Throwable) {
        errorState.value = Event(Pair(R.string.error_document_open, e))
    }

    /**
     * Order matters: mapDataState must be set before updateDetailItems and openPoiDetail, because
     * both read the points back from it.
     */
    private fun onMapPointsLoaded(mapPoints: MapPointsData) {
        poiIconIds = buildPoiIdList(mapPoints)
        mapDataState.value = Pair(mapPoints, labelsVisible)
        updateDetailItems()
        // Syncs the static options with the settings loaded earlier before the bar is rebuilt. If
        // pois is null, iconsState becomes null.
        satelliteOption.isSelected = satelliteVisible
        showLabelsOption.isSelected = labelsVisible
        iconsState.value =  mapPoints.pois?.let { pois ->
            buildIconFilters(pois, poiIconIds)
        }?.let(::buildFilterItems)
        poiIconIds?.let { listEventState.value = MapEvent.ListChange.Items(it) }
        // If the bundle names a POI found in the data, its detail opens and the camera stays put.
        // If the POI is missing, openPoiDetail returns null and the camera falls back to the
        // locations.
        val poiId = bundleData.poiId?.let { openPoiDetail(it) }
        if (poiId != null) return
        moveCameraToLocations(mapPoints.locations)
    }

    private fun onMapPointsLoadError(e: Throwable) {
        errorState.value = Event(Pair(R.string.error_general_loading, e))
    }

    private fun onSettingsLoaded(pair: Pair<Boolean, Boolean>) {
        // first is the labels setting and second is the satellite setting. Only state and outputs
        // are updated here; the icon flags are synced in onMapPointsLoaded.
        labelsVisible = pair.first
        satelliteVisible = pair.second
        labelsVisibleState.value = labelsVisible
        satelliteState.value = Event(satelliteVisible)
    }

    private fun onSettingsLoadError(e: Throwable) {
        errorState.value = Event(Pair(R.string.error_general_loading, e))
    }

    private fun onUrlReceived(resource: Resource<String>) {
        // A resource whose data is null leaves urlState unchanged.
        resource.data?.let { urlState.value = it }
    }

    private fun onScreenLoadError(e: Throwable) {
        errorState.value = Event(Pair(R.string.error_general_loading, e))
    }

    /**
     * Works on a copy of the list, but the items are the same objects, so flipping isSelected also
     * changes the items held by the current iconsState.
     */
    private fun onPoiIconToggled(poiIconIds: List<Int>, poiIconId: Int) {
        this.poiIconIds = poiIconIds
        iconsState.value?.toMutableList()?.let { list ->
            list.firstOrNull { it.id == poiIconId }?.let {
                it.isSelected = !it.isSelected
                listEventState.value = MapEvent.ListChange.IconToggled(it.isSelected, poiIconId)
            }
            val filterIcons = list.filterIsInstance<PoiItem.PoiIconItem>()
            // Example with five filters: selecting the first while show-all is present replaces it
            // with clear, and deselecting the last selected filter puts show-all back. With three
            // filters the selector is never touched.
            if (filterIcons.size >= 4) {
                when {
                    filterIcons.any { it.isSelected } && !list.contains(clearOption) -> {
                        list.remove(showAllOption)
                        list.add(clearOption)
                    }
                    filterIcons.none { it.isSelected } -> {
                        list.remove(clearOption)
                        list.add(showAllOption)
                    }
                }
            }
            iconsState.value = list
        }
        updateDetailItems()
    }

    private fun onIconUpdateError(e: Throwable) {
        errorState.value = Event(Pair(R.string.error_general_loading, e))
    }

    private fun onClearSelected() {
        // An empty id list makes filterDetailItems keep every item. Detail items are not
        // recomputed here.
        poiIconIds = emptyList()
        iconsState.value = iconsState.value?.toMutableList()?.apply {
            remove(clearOption)
            add(showAllOption)
            filterIsInstance<PoiItem.PoiIconItem>().forEach { it.isSelected = false }
        }
        listEventState.value = MapEvent.ListChange.Cleared
    }

    private fun onClearLoadError(e: Throwable) {
        errorState.value = Event(Pair(R.string.error_general_loading, e))
    }

    private fun onSatelliteToggled() {
        // Mirrors onLabelsToggled for the option with id -2, and emits the new value as an Event
        // instead of a filter.
        satelliteVisible = !satelliteVisible
        iconsState.value?.find { it.id == -2 }?.isSelected = satelliteVisible
        iconsState.value = iconsState.value
        satelliteState.value = Event(satelliteVisible)
    }

    private fun onSatelliteLoadError(e: Throwable) {
        errorState.value = Event(Pair(R.string.error_general_loading, e))
    }

    private fun onNavigateToItinerary(locationItem: MapDetailItem.LocationItem, nestedItineraryId: Long) {
        // The parent id comes from the location's own itinerary, and nestedItineraryId is the
        // value emitted by switchItinerary.
        navigateState.value = Event(NavigateToMainData(locationItem.location.itinerary.id, nestedItineraryId))
    }

    private fun onItinerarySwitchError(e: Throwable) {
        errorState.value = Event(Pair(R.string.error_itinerary_switch, e))
    }

    // Actions

    private fun buildFilterItems(filterIcons: List<PoiItem.PoiIconItem>): List<PoiItem> {
        // Example: four filters, one selected, controls enabled gives [labels, satellite, f1..f4,
        // clear]. Three filters with controls disabled gives [labels, f1, f2, f3]. Satellite at
        // index 1 matches where setControlsEnabled inserts it.
        val result = filterIcons.toMutableList<PoiItem>()
        val options = if (controlsEnabled) listOf(showLabelsOption, satelliteOption) else listOf(showLabelsOption)
        if (filterIcons.size >= 4) {
            val selector = if (filterIcons.any { it.isSelected }) clearOption else showAllOption
            result.add(selector)
        }
        result.addAll(0, options)
        return result
    }

    /**
     * Null or empty ids keep everything. Otherwise only items whose poiId is listed remain; for
     * example, ids [2, 7] keep the POIs with poiId 2 and 7.
     */
    private fun filterDetailItems(poiItems: List<MapDetailItem.Poi>) {
        val poiIds = poiIconIds
        if (poiIds.isNullOrEmpty()) {
            detailItemsState.value = poiItems
        } else {
            detailItemsState.value = poiItems.filter { item -> poiIds.any { it == item.poiId } }
        }
    }

    /**
     * With a bundle locationId, an unknown id does nothing. A location with a nested itinerary is
     * emitted as a location item instead of being centered. Without a locationId, one location is
     * centered if it has coordinates, several send their non-null coordinates as route points, and
     * none does nothing.
     */
    private fun moveCameraToLocations(locations: List<MapDetailItem.LocationItem>) {

        fun selectLocation(location: MapDetailItem.LocationItem) {
            if (location.nestedItinerary != null) {
                locationItemState.value = Event(location)
            } else {
                location.latLng?.let { centerState.value = it }
            }
        }

        val locationId = bundleData.locationId
        if (locationId != null) {
            val location = locations.find { it.location.id == locationId } ?: return
            selectLocation(location)
        } else {
            if (locations.size == 1) {
                locations[0].latLng?.let { centerState.value = it }
            } else if (locations.isNotEmpty()) {
                val points = locations.mapNotNull { it.latLng }
                routePointsState.value = points
            }
        }
    }

    /**
     * Null when no map data is loaded or no POI has that id.
     */
    private fun findMapPoint(poiId: Int) = mapDataState.value?.first?.pois?.find { it.poi.id == poiId }

    /**
     * Returns null when the POI is not found, so onMapPointsLoaded can tell whether a detail was
     * opened. The when reports only the first non-empty field among webpageUrl, url and
     * description, but the detail is published in every found case, even when all three are empty.
     */
    fun openPoiDetail(poiId: Int): Unit? {
        val mapPoint = findMapPoint(poiId) ?: return null
        when {
            !mapPoint.poi.webpageUrl.isNullOrEmpty() -> {
                galsatiaRepository.skip(
                    R.string.ga_event_category_maps,
                    R.string.ga_event_action_maps_poi_url_opened,
                    { itinerary ->
                        "${itinerary?.name}, ${mapPoint.poi.webpageUrl} in ${mapPoint.poi.name}"
                    }
                )
            }
            !mapPoint.poi.url.isNullOrEmpty() -> {
                // A POI_IMAGE asset is reported with the details action; any other asset type,
                // including none, uses the PDF action.
                if (mapPoint.asset?.type == "POI_IMAGE") {
                    galsatiaRepository.skip(
                        R.string.ga_event_category_maps,
                        R.string.ga_event_action_maps_poi_details_opened,
                        { itinerary ->
                            "${mapPoint.poi.description} in ${mapPoint.poi.name} in ${itinerary?.name}"
                        }
                    )
                } else {
                    galsatiaRepository.skip(
                        R.string.ga_event_category_maps,
                        R.string.ga_event_action_maps_poi_pdf_opened,
                        { itinerary ->
                            "${mapPoint.poi.url.extractFileName()} in ${mapPoint.poi.name} in ${itinerary?.name}"
                        }
                    )
                }
            }
            !mapPoint.poi.description.isNullOrEmpty() -> {
                galsatiaRepository.skip(
                    R.string.ga_event_category_maps,
                    R.string.ga_event_action_maps_poi_details_opened,
                    { itinerary ->
                        "${itinerary?.name}, ${mapPoint.poi.description} in ${mapPoint.poi.name}"
                    }
                )
            }
        }
        poiDetailState.value = Event(
            PoiItemFactory.create(
                mapPoint.poi,
                mapPoint.asset,
                null
            )
        )
        return Unit
    }

    /**
     * Returns null when no data is loaded, the id is unknown or the location has no nested
     * itinerary. Unit means the switch was started, not that it finished.
     */
    fun openItineraryForLocation(locationId: Long): Unit? {
        val locationData = mapDataState.value?.first
        val location = locationData?.locations?.find { it.id == locationId } ?: return null
        val nestedItinerary = location.nestedItinerary ?: return null
        navigateDisposable?.dispose()
        navigateDisposable = galsatiaRepository.switchItinerary(
            nestedItinerary.nestedItineraryId,
            location.id,
            true
        )
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { itineraryId -> onNavigateToItinerary(location, itineraryId) },
                { e -> onItinerarySwitchError(e) })
        return Unit
    }

    /**
     * webpageUrl wins over documentUrl. When both are empty, nothing is published, yet Unit is
     * still returned.
     */
    fun openLocationInfo(locationId: Long): Unit? {
        val locationData = mapDataState.value?.first ?: return null
        val location = locationData.locations.find { it.id == locationId } ?: return null
        val locationInfo = location.location ?: return null
        when {
            !locationInfo.webpageUrl.isNullOrEmpty() -> {
                galsatiaRepository.skip(
                    R.string.ga_event_category_maps,
                    R.string.ga_event_action_maps_location_url_opened,
                    { itinerary ->
                        "${itinerary?.name}, ${locationInfo.webpageUrl} in ${locationInfo.name}"
                    }
                )
                mapDocumentState.value = Event(
                    MapEvent.Document.Web(
                        locationInfo.webpageUrl,
                        locationInfo.name
                    )
                )
            }
            !locationInfo.documentUrl.isNullOrEmpty() -> openLocationAsset(locationInfo.asset.id, locationInfo.name, locationInfo.documentUrl)
        }
        return Unit
    }

    fun openLocationAsset(assetId: Number, locationName: String, pdfUrl: String) {
        // An asset id of zero or less publishes a document error with no Throwable instead of
        // loading.
        if (assetId.toInt() > 0) {
            assetDisposable?.dispose()
            assetDisposable = galsatiaRepository.loadAsset(assetId.toLong())
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({ asset -> onLocationAssetLoaded(locationName, pdfUrl, asset) }) { e -> onAssetLoadError(e) }
        } else {
            errorState.value = Event(Pair(R.string.error_document_open, null))
        }
    }

    override fun onItinerarySelected(itineraryId: Long) {
        itineraryIdState.value = Event(itineraryId)
    }

    /**
     * Disposing every handle stops callbacks from writing LiveData after the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        screenDisposable?.dispose()
        settingsDisposable?.dispose()
        locationPointsDisposable?.dispose()
        labelsToggleDisposable?.dispose()
        satelliteToggleDisposable?.dispose()
        iconsUpdateDisposable?.dispose()
        assetDisposable?.dispose()
        navigateDisposable?.dispose()
    }

    fun loadMapData(itineraryId: Long) = loadMapPoints(itineraryId)

    fun isSatelliteVisible() = satelliteVisible

    /** Satellite and label controls are offered only while online. */
    fun onNetworkStateChanged(isConnected: Boolean) = setControlsEnabled(isConnected)

    /**
     * Reads bundleData.locationId, so bundleData should be set before this call.
     */
    fun loadMapPoints(itineraryId: Long) {
        locationPointsDisposable?.dispose()
        locationPointsDisposable = galsatiaRepository.loadPoisAndLocations(itineraryId, this.bundleData.locationId?.toLong())
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(::onMapPointsLoaded) { e -> onMapPointsLoadError(e) }
    }

    fun subscribeSettings(hasPoiIconsScroller: Boolean) {
        settingsDisposable?.dispose()
        // init passes its controls-enabled flag as hasPoiIconsScroller.
        settingsDisposable = galsatiaRepository.observeSatelliteSettings(hasPoiIconsScroller)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(::onSettingsLoaded) { e -> onSettingsLoadError(e) }
    }

    fun loadScreenUrl() {
        // Skipped when the map is opened for a specific POI
        if (bundleData.poiId == null) {
            screenDisposable?.dispose()
            screenDisposable = galsatiaRepository.loadScreenForItinerary(Screen.MAPS)
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(::onUrlReceived) { e -> onScreenLoadError(e) }
        }
    }

    /**
     * Only stores the flag when iconsState is null; buildFilterItems reads it on the next rebuild.
     * Otherwise the satellite option is inserted right after the labels option, or removed.
     */
    fun setControlsEnabled(isControlsEnabled: Boolean) {
        this.controlsEnabled = isControlsEnabled
        iconsState.value?.toMutableList()?.also { iconList ->
            if (isControlsEnabled && !iconList.contains(satelliteOption)) {
                iconList.add(1, satelliteOption)
            } else if (!isControlsEnabled) {
                iconList.remove(satelliteOption)
            }
            iconsState.value = iconList
        }
    }

    fun init(bundleData: MapBundleData, isControlsEnabled: Boolean) {
        // bundleData is set first because loadScreenUrl checks its poiId.
        this.bundleData = bundleData
        setControlsEnabled(isControlsEnabled)
        subscribeSettings(isControlsEnabled)
        loadScreenUrl()
    }

    fun requestLabelsToggle() {
        labelsToggleDisposable?.dispose()
        // Writes the negated value; local state flips only in the success callback.
        labelsToggleDisposable = galsatiaRepository.setLabelsEnabled(!labelsVisible)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ onLabelsToggled() }, { e -> onLabelsToggleError(e) })
    }

    fun updateSelectedIcons(itineraryId: Long) {
        this.iconsUpdateDisposable?.dispose()
        // Returns after disposing any pending icon request when the bar is not built yet.
        // filterIsInstance excludes the static options, so every POI icon filter id is stored as
        // enabled.
        val icons = this.iconsState.value ?: return
        val iconIds = icons.filterIsInstance<PoiItem.PoiIconItem>().map { it.id }
        this.iconsUpdateDisposable = galsatiaRepository.setEnabledPoiIds(itineraryId, iconIds)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ onShowAllSelected(iconIds) }, { e -> onShowAllLoadError(e) })
    }

    fun togglePoiIcon(itineraryId: Long, poiIconId: Int) {
        // Toggles membership in a copy: with [3, 5], toggling 5 gives [3] and toggling 8 gives [3,
        // 5, 8]. The stored poiIconIds is replaced only when the write succeeds.
        val poiIconIds = this.poiIconIds?.toMutableList() ?: mutableListOf()
        if (poiIconIds.contains(poiIconId)) poiIconIds.remove(poiIconId) else poiIconIds.add(poiIconId)
        iconsUpdateDisposable?.dispose()
        this.iconsUpdateDisposable = galsatiaRepository.setEnabledPoiIds(itineraryId, poiIconIds)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ onPoiIconToggled(poiIconIds, poiIconId) }, { e -> onIconUpdateError(e) })
    }

    fun resetIcons(itineraryId: Long) {
        this.iconsUpdateDisposable?.dispose()
        // Writes an empty enabled list; onClearSelected then deselects every filter locally.
        this.iconsUpdateDisposable =
            galsatiaRepository.setEnabledPoiIds(itineraryId, emptyList())
                .subscribeOn(
                    schedulersProvider.ioScheduler
                )
                .observeOn(
                    schedulersProvider.mainScheduler
                )
                .subscribe(
                    { onClearSelected() },
                    { e ->
                        onClearLoadError(
                            e
                        )
                    })
    }

    fun toggleSatellite() {
        satelliteToggleDisposable?.dispose()
        // Like requestLabelsToggle, it writes the negated satellite value and flips local state
        // only on success.
        satelliteToggleDisposable = galsatiaRepository.setSatelliteEnabled(!satelliteVisible)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ onSatelliteToggled() }, { e -> onSatelliteLoadError(e) })
    }

    /**
     * Emits the location even when it has no nested itinerary, unlike moveCameraToLocations.
     * Returns null when data or location is missing.
     */
    fun selectLocationItem(locationId: Long): Unit? {
        val locations = this.mapDataState.value?.first ?: return null
        val location = locations.locations.firstOrNull { it.id == locationId } ?: return null
        this.locationItemState.value = Event(location)
        return Unit
    }

    /**
     * When the user location is known, items are ordered by ItemOrderComparator; otherwise
     * sortMapDetailItems is used. A null at any step leaves detailItemsState unchanged, and the
     * result still passes through the poiIconIds filter.
     */
    fun updateDetailItems(): Unit? {
        val locations = this.mapDataState.value?.first ?: return null
        val detailItems = toMapDetailItems(locations.pois ?: return null, locations.userLocation) ?: return null
        val poiItems = if (locations.userLocation != null) {
            detailItems.sortedWith(ItemOrderComparator())
        } else null
        val result = poiItems ?: sortMapDetailItems(detailItems) ?: return null
        filterDetailItems(result)
        return Unit
    }

    /**
     * Orders POI detail items by ascending sortOrder.
     */
    class ItemOrderComparator: Comparator<MapDetailItem.Poi> {

        override fun compare(o1: MapDetailItem.Poi, o2: MapDetailItem.Poi): Int {
            return compareValues(o1.sortOrder, o2.sortOrder)
        }
    }

    /**
     * When the map is opened for a POI and no POI icons are enabled, the distinct location ids
     * of all POIs (-1 where missing) are used as the filter instead.
     */
    private fun buildPoiIdList(mapPointsData: MapPointsData): List<Int>? {
        // For example, POIs with location ids 4, 4 and null give [4, -1]. When the condition
        // fails, the stored enabled ids are returned as they are, possibly null.
        return if (bundleData.poiId != null && mapPointsData.enabledPoiIds.isNullOrEmpty()) {
            return mapPointsData.pois?.map { it.poi.locationId ?: -1 }?.distinct()
        } else mapPointsData.enabledPoiIds
    }
}
