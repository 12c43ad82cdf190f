/*
 * Holds the state behind a map screen of points of interest for one itinerary and turns it into
 * LiveData streams that the view observes. loadDetail fills detail, selectedIds, distanceUnit and
 * currentPoint from the repository, then calls updateMapState. updateMapState either requests
 * centring, publishes a list sorted by distance or publishes the full list, and every list passes
 * through publishItems for icon filtering. The selection, unit and location setters first persist
 * through the repository and change local state only once that write succeeds. Each kind of
 * request keeps its own Disposable, which is disposed before a new request of that kind starts and
 * again in onCleared.
 */
package app.poi

import javax.inject.Inject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary3.Event
import app.itinerary3.PoiItem
import app.itinerary3.SchedulerPair
import app.itinerary3.buildIconFilters
import app.itinerary3.sortPoiItems
import app.itinerary3.toPoiListItems
import com.appex.oliverstravels.R
import com.mapbox.mapboxsdk.geometry.LatLng
import app.resource.Resource
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.DistanceUnit

class MapLocationViewModel @Inject constructor(
    private val schedulersProvider: SchedulerPair,
    private val galsatiaRepository: GalsatiaRepository) : ViewModel() {

    /**
     * Holds the loadTitle subscription. Like the Disposable fields below, it keeps only the latest
     * request of its kind, so a repeated call cancels the earlier one.
     */
    private var searchDisposable: Disposable? = null

    /**
     * Holds the loadDetail subscription.
     */
    private var detailDisposable: Disposable? = null

    /**
     * Holds the moveToLocation subscription.
     */
    private var pointDisposable: Disposable? = null

    /**
     * Holds the loadPoint subscription, not loadNearby, which is synchronous.
     */
    private var nearbyDisposable: Disposable? = null

    /**
     * Holds the loadSelection subscription.
     */
    private var orderDisposable: Disposable? = null

    /**
     * Holds the toggleSelection subscription.
     */
    private var selectionDisposable: Disposable? = null

    /**
     * Holds the setDistanceUnit subscription.
     */
    private var unitDisposable: Disposable? = null

    private val titleSource = MutableLiveData<String>()

    /**
     * Starts with empty lists and null fields so that reads before loadDetail succeeds find no
     * points. Each successful loadDetail replaces it as a whole.
     */
    var detail = PoisData(emptyList(), emptyList(), null, null, null, DistanceUnit.KILOMETERS)
        private set

    /**
     * Reference point for distances. It is a Location with id 0 for the user's own position, one
     * of detail.locations, or null, in which case updateMapState publishes the full list.
     */
    var currentPoint: Location? = null
        private set

    /**
     * Icon ids the user has enabled. Null or empty means publishItems applies no filter.
     */
    var selectedIds: List<Int>? = null
        private set

    /**
     * Passed to toPoiListItems on every rebuild, so a change shows only after the list is
     * republished.
     */
    var distanceUnit = DistanceUnit.KILOMETERS
        private set

    private val filteredItemsSource = MutableLiveData<List<PoiListItem>>()

    private val toggleItemsSource = MutableLiveData<List<PoiItem.PoiIconItem>>()

    /**
     * Fired when the map should centre on the user's position.
     */
    private val centerEventsSource = MutableLiveData<Event<Unit>>()

    private val mapDataSource = MutableLiveData<Event<SettingsData>>()

    private val zoomEventsSource = MutableLiveData<Event<Int>>()

    /**
     * Every failing repository call posts the general loading-error string resource paired with
     * its throwable.
     */
    private val errorsSource = MutableLiveData<Event<Pair<Int, Throwable>>>()

    /**
     * Each public property exposes its MutableLiveData only as read-only LiveData, so posting
     * stays inside this class.
     */
    val mapData: LiveData<Event<SettingsData>>
        get() = mapDataSource

    val toggleItems: LiveData<List<PoiItem.PoiIconItem>>
        get() = toggleItemsSource

    val filteredItems: LiveData<List<PoiListItem>>
        get() = filteredItemsSource

    val errors: LiveData<Event<Pair<Int, Throwable>>>
        get() = errorsSource

    val centerEvents: LiveData<Event<Unit>>
        get() = centerEventsSource

    val title: LiveData<String>
        get() = titleSource

    val zoomEvents: LiveData<Event<Int>>
        get() = zoomEventsSource

    /**
     * Disposing each in-flight request stops its callbacks from posting after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        searchDisposable?.dispose()
        detailDisposable?.dispose()
        pointDisposable?.dispose()
        nearbyDisposable?.dispose()
        orderDisposable?.dispose()
        selectionDisposable?.dispose()
        unitDisposable?.dispose()
    }

    fun loadDetail(itineraryId: Long) {
        // Drops any earlier detail request so an older response cannot overwrite this one.
        detailDisposable?.dispose()
        detailDisposable = galsatiaRepository.loadItineraryDetail(itineraryId)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ itineraryDetail ->
                detail = itineraryDetail
                // The stored selection and unit replace whatever local values were set before this
                // load.
                selectedIds = itineraryDetail.selectedPoiIconIds
                distanceUnit = itineraryDetail.distanceUnit
                // Location id 0 stands for the user's own position.
                currentPoint = itineraryDetail.selectedLocationId?.let { id ->
                    if (id == 0) {
                        // The full list is published before the placeholder Location exists.
                        // updateMapState below then decides from that Location's coordinates
                        // whether to request centring as well.
                        loadAllItems()
                        Location().apply { this.id = 0 }

                    } else {
                        // A saved id that matches no location falls back to the first location.
                        detail.locations.firstOrNull { it.id == id } ?: detail.locations.first()
                    }
                } ?: (detail.locations.firstOrNull {
                    // With no saved choice, the daily location is preferred, then the first one.
                    // Example: dailyLocationId 7 with location ids 3 and 7 picks id 7.
                    it.id == detail.dailyLocationId
                } ?: detail.locations.first())
                // Starts saving the chosen point's coordinates as the home location;
                // updateMapState does not wait for that write.
                loadPoint(itineraryId)
                updateMapState()
                // Icon filters are rebuilt from the freshly loaded points and selection.
                toggleItemsSource.postValue(buildIconFilters(itineraryDetail.poisWithAssets, selectedIds))
            },
                { throwable ->
                    errorsSource.postValue(Event(R.string.error_general_loading to throwable))
                }
            )
    }

    /**
     * Only a non-null resource value updates the title; a null value leaves the previous title in
     * place.
     */
    fun loadTitle(screen: Screen) {
        searchDisposable?.dispose()
        searchDisposable = galsatiaRepository.loadScreenForItinerary(screen)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ resource ->
                resource.value?.let {
                    titleSource.postValue(it)
                }
            }, { throwable ->
                errorsSource.postValue(Event(R.string.error_general_loading to throwable))
            })
    }

    /**
     * Rebuilds the full list only while the user's own position is selected.
     */
    fun reloadIfDefault() {
        if (currentPoint?.id == 0) {
            loadAllItems()
        }
    }

    fun loadSelection(itineraryId: Long) {
        orderDisposable?.dispose()
        orderDisposable = galsatiaRepository.loadSettingsFlags(itineraryId)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ resource ->
                if (selectedIds != resource.value) {
                    selectedIds = resource.value
                    toggleItemsSource.postValue(buildIconFilters(detail.poisWithAssets, selectedIds))
                    updateMapState()
                }
            }, { throwable ->
                errorsSource.postValue(Event(R.string.error_general_loading to throwable))
            })
    }

    /**
     * Works on a copy, so selectedIds changes only after the repository write succeeds. Example:
     * with [2,5], id 5 gives [2] and id 9 gives [2,5,9].
     */
    fun toggleSelection(itineraryId: Long, id: Int) {
        val newSelection = selectedIds?.toMutableList() ?: mutableListOf()
        if (newSelection.contains(id)) {
            newSelection.remove(id)
        } else {
            newSelection.add(id)
        }
        selectionDisposable?.dispose()
        selectionDisposable = galsatiaRepository.setEnabledPoiIds(itineraryId, newSelection)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                selectedIds = newSelection
                // toList makes a new list that holds the same item objects, so flipping isSelected
                // also changes the items seen through the old list.
                val list = toggleItemsSource.value?.toList()
                list?.first { it.id == id }?.also {
                    it.isSelected = !it.isSelected
                }
                toggleItemsSource.postValue(list)
                updateMapState()
            }, { throwable ->
                errorsSource.postValue(Event(R.string.error_general_loading to throwable))
            })
    }

    /**
     * Device location updates are used only while the user's own position is selected. The
     * placeholder point then takes the new coordinates, which are saved as home and used to
     * rebuild the nearby list; for any other point the update is ignored.
     */
    fun updateCurrentLocation(itineraryId: Long, currentLocation: LatLng) {
        if (currentPoint?.id == 0) {
            currentPoint?.apply {
                setLatitude(currentLocation.latitude)
                setLongitude(currentLocation.longitude)
            }
            loadPoint(itineraryId)
            loadNearby(currentLocation)
        }
    }

    fun setDistanceUnit(itineraryId: Long, unit: DistanceUnit) {
        unitDisposable?.dispose()
        // The local unit changes only after the repository accepts it. updateMapState then
        // rebuilds the list with distances in the new unit.
        unitDisposable = galsatiaRepository.setDistanceUnit(itineraryId, unit)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                distanceUnit = unit
                updateMapState()
            }, { throwable ->
                errorsSource.postValue(Event(R.string.error_general_loading to throwable))
            })
    }

    /**
     * Saves the chosen location's coordinates as home, then the display mode, and switches
     * currentPoint only after both succeed. For id 0, or an id not in detail.locations, the home
     * write carries an empty Resource.
     */
    fun moveToLocation(itineraryId: Long, locationId: Int) {
        pointDisposable?.dispose()
        val location = detail.locations.firstOrNull { it.id == locationId }
        pointDisposable = galsatiaRepository.setHomeLocation(
            itineraryId,
            Resource(
                location?.let {
                    LatLng(it.latitude!!.toDouble(), it.longitude!!.toDouble())
                }
            )
        ).andThen(galsatiaRepository.setDisplayMode(itineraryId, locationId))
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                // A non-zero id that matches no location leaves currentPoint null, so
                // updateMapState publishes the full list.
                currentPoint = if (locationId == 0) {
                    Location().apply { id = 0 }
                } else {
                    location
                }
                updateMapState()
            }, { throwable ->
                errorsSource.postValue(Event(R.string.error_general_loading to throwable))
            })
    }

    fun publishMapData() {
        // Values are read at call time, so later changes need another call to reach the map.
        mapDataSource.postValue(Event(SettingsData(detail.locations, currentPoint?.id, distanceUnit)))
    }

    fun publishZoom(defaultZoom: Int) {
        zoomEventsSource.postValue(Event(defaultZoom))
    }

    fun publishCenter() {
        // Centring applies only to the user's own position.
        if (currentPoint?.id == 0) {
            centerEventsSource.postValue(Event(Unit))
        }
    }

    /**
     * Stores currentPoint's coordinates as the home location. It stores an empty Resource when
     * there is no point or either coordinate is missing, and success needs no further action.
     */
    fun loadPoint(itineraryId: Long) {
        nearbyDisposable?.dispose()
        nearbyDisposable = galsatiaRepository.setHomeLocation(
            itineraryId,
            Resource(currentPoint?.let {
                if (it.latitude != null && it.longitude != null) {
                    LatLng(it.latitude!!.toDouble(), it.longitude!!.toDouble())
                } else {
                    null
                }
            })
        ).subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {},
                { throwable ->
                    errorsSource.postValue(Event(R.string.error_general_loading to throwable))
                }
            )
    }

    /**
     * Example: the user's position without coordinates gives a centre event and no list, a point
     * with coordinates gives a list sorted by distance from it, and no point gives the full list.
     */
    fun updateMapState() {
        when {
            currentPoint?.id == 0 &&
                    currentPoint?.latitude == null && currentPoint?.longitude == null -> {
                centerEventsSource.postValue(Event(Unit))
            }
            // The user's position also lands here once it has coordinates.
            currentPoint != null -> {
                currentPoint?.let {
                    loadNearby(LatLng(it.latitude!!.toDouble(), it.longitude!!.toDouble()))
                }
            }
            else -> loadAllItems()
        }
    }

    /**
     * No reference location is passed, so the order comes from sortPoiItems rather than from
     * distance.
     */
    fun loadAllItems() {
        publishItems(
            sortPoiItems(
                toPoiListItems(
                    detail.poisWithAssets,
                    null,
                     distanceUnit
                )
            )
        )
    }

    /**
     * Distances are measured from the given location, and ItemComparator puts the nearest first.
     */
    fun loadNearby(location: LatLng) {
        publishItems(
            toPoiListItems(
                detail.poisWithAssets,
                location,
                distanceUnit
            ).sortedWith(ItemComparator())
        )
    }

    /**
     * Keeps only items whose iconId is enabled. Example: selectedIds [4] keeps items with iconId
     * 4, while null or [] keeps all of them.
     */
    fun publishItems(items: List<PoiListItem>) {
        var result = items
        selectedIds?.takeIf { it.isNotEmpty() }?.let { ids ->
            result = result.filter { ids.contains(it.iconId) }
        }
        filteredItemsSource.postValue(result)
    }

    class ItemComparator : Comparator<PoiListItem> {

        override fun compare(item1: PoiListItem, item2: PoiListItem): Int {
            // Ascending by distance; compareValues places null distances before any number.
            return compareValues(item1.distance, item2.distance)
        }

    }

}
