/*
 * Keeps user settings in one injected SharedPreferences file: a notifications toggle, two map
 * display flags, and per-itinerary values whose keys are a prefix followed by the itinerary id.
 * Most reads go through getPreference, which wraps a lookup in a Single. Most writes go through
 * editPreference, which runs a caller's block on one Editor inside a Completable. Both do nothing
 * until subscribed. POI icon id lists are stored as JSON through Gson, and a sort location as two
 * floats where -100 means none.
 */
package galsatia.pgs.com.galsatia.features.settings.prefs

import app.di.PreferenceNames
import javax.inject.Singleton
import javax.inject.Named
import javax.inject.Inject
import android.content.SharedPreferences
import com.google.gson.Gson
import com.mapbox.mapboxsdk.geometry.LatLng
import io.reactivex.Completable
import io.reactivex.Single
import app.resource.Resource
import galsatia.pgs.com.galsatia.utils.DistanceUnit

@Singleton
class SettingsPrefManager @Inject constructor(
    @Named(PreferenceNames.SETTINGS) private val sharedPreferences: SharedPreferences,
    private val gson: Gson
) {

    /**
     * Synchronous read that returns true when the key was never written; it shares its key and
     * default with areNotificationsEnabledSingle.
     */
    fun areNotificationsEnabled() =
        sharedPreferences.getBoolean(NOTIFICATIONS_ENABLED_PREF_KEY, true)

    fun areNotificationsEnabledSingle() =
        getPreference { it.getBoolean(NOTIFICATIONS_ENABLED_PREF_KEY, true) }

    fun editPreference(newValue: (SharedPreferences.Editor) -> Unit) = Completable.fromCallable {
        // The caller's block fills a fresh Editor, then apply() updates the in-memory values at
        // once and writes to disk in the background.
        sharedPreferences.edit().apply(newValue).apply()
    }

    fun getLocationToSortBy(itineraryId: Long) = getPreference {
        // -100 marks a location that was never stored
        val latitude = it.getFloat(LOCATION_TO_SORT_BY_LATITUDE_KEY + itineraryId, -100f)
        // Only latitude is checked; -100 lies outside the valid -90..90 latitude range, so it
        // cannot clash with a real stored point.
        val latLng = if (latitude != -100f) {
            val longitude = it.getFloat(LOCATION_TO_SORT_BY_LONGITUDE_KEY + itineraryId, -100f)
            LatLng(latitude.toDouble(), longitude.toDouble())
        } else null
        Resource(latLng)
    }

    fun getPoiListDistanceUnit(itineraryId: Long) = Single.create<DistanceUnit> { emitter ->
        try {
            // Defaults to the KILOMETERS name when unset; valueOf throws on a stored name that
            // matches no DistanceUnit, and the catch passes that to onError.
            val name = sharedPreferences.getString(POI_LIST_DISTANCE_UNIT_KEY + itineraryId, DistanceUnit.KILOMETERS.name)
            emitter.onSuccess(name?.let(DistanceUnit::valueOf) ?: DistanceUnit.KILOMETERS)
        } catch (exception: Exception) {
            emitter.onError(exception)
        }
    }

    /**
     * fromCallable defers the read until subscription and turns any exception from getValue into
     * an error signal.
     */
    fun <T> getPreference(getValue: (SharedPreferences) -> T): Single<T> {
        return Single.fromCallable { getValue(sharedPreferences) }
    }

    fun getSelectedLocationId(itineraryId: Long) = getPreference {
        // Yields -1 when no location was saved for this itinerary.
        it.getInt(SELECTED_LOCATION_ID_KEY + itineraryId, -1)
    }

    fun getSelectedPoiIconIdsForItinerary(itineraryId: Long) = getPreference {
        val data = it.getString(KEY_SELECTED_POI_ICON_IDS + itineraryId, null)

        // A missing or empty string yields Resource(null) rather than an empty list; stored
        // "[3,7]" yields Resource of [3, 7].
        if (data != null && !data.isEmpty()) {
            Resource<List<Int>>(ArrayList(gson.fromJson(data, IntArray::class.java).toList()))
        } else {
            Resource<List<Int>>(null)
        }
    }

    fun isSatelliteOnMapsEnabled() = getPreference {
        it.getBoolean(MAPS_SATELLITE_OPTION_ENABLED, false)
    }

    fun isShowLabelsOnMapsEnabled() = getPreference {
        it.getBoolean(MAPS_SHOW_LABELS_OPTION_ENABLED, false)
    }

    fun saveLocationToSortBy(itineraryId: Long, latLng: Resource<LatLng>): Completable {
        return editPreference {
            // A Resource with a null value writes -100 to both keys, which getLocationToSortBy
            // reads back as a null location.
            it.putFloat(LOCATION_TO_SORT_BY_LATITUDE_KEY + itineraryId, latLng.value?.let { location -> location.latitude.toFloat() } ?: -100f).apply()
            it.putFloat(LOCATION_TO_SORT_BY_LONGITUDE_KEY + itineraryId, latLng.value?.let { location -> location.longitude.toFloat() } ?: -100f).apply()
        }
    }

    fun savePoiListDistanceUnit(itineraryId: Long, unit: DistanceUnit) = editPreference {
        // The enum name is stored so getPoiListDistanceUnit can restore it with valueOf.
        it.putString(POI_LIST_DISTANCE_UNIT_KEY + itineraryId, unit.name)
    }

    fun saveSelectedLocationId(itineraryId: Long, locationId: Int): Completable {
        return editPreference { it.putInt(SELECTED_LOCATION_ID_KEY + itineraryId, locationId).apply() }
    }

    fun saveSelectedPoiIconIdsForItinerary(itineraryId: Long, poiIconIds: List<Int>): Completable {
        return editPreference {
            it.putString(
                KEY_SELECTED_POI_ICON_IDS + itineraryId,
                gson.toJson(poiIconIds.toList())
            )
        }
    }

    /**
     * Writes right away without Rx, unlike the other setters.
     */
    fun setNotificationsEnabled(newValue: Boolean) {
        sharedPreferences.edit().putBoolean(NOTIFICATIONS_ENABLED_PREF_KEY, newValue).apply()
    }

    fun setSatelliteOnMapsState(value: Boolean) = editPreference {
        it.putBoolean(MAPS_SATELLITE_OPTION_ENABLED, value)
    }

    fun setShowLabelsOnMapsState(value: Boolean) = editPreference {
        it.putBoolean(MAPS_SHOW_LABELS_OPTION_ENABLED, value)
    }

    companion object {
        /**
         * Public, unlike the other keys; with itinerary 42 the full key is
         * "key_selected_poi_ids_42".
         */
        const val KEY_SELECTED_POI_ICON_IDS = "key_selected_poi_ids_"
        private const val LOCATION_TO_SORT_BY_LATITUDE_KEY = "LOCATION_TO_SORT_BY_LATITUDE_KEY_"
        private const val LOCATION_TO_SORT_BY_LONGITUDE_KEY = "LOCATION_TO_SORT_BY_LONGITUDE_KEY_"
        private const val MAPS_SATELLITE_OPTION_ENABLED = "MAPS_SATELLITE_OPTION_ENABLED_KEY"
        private const val MAPS_SHOW_LABELS_OPTION_ENABLED = "MAPS_SHOW_LABELS_OPTION_ENABLED_KEY"
        private const val NOTIFICATIONS_ENABLED_PREF_KEY = "notifications_enabled"
        private const val POI_LIST_DISTANCE_UNIT_KEY = "POI_DISTANCE_UNIT_KEY_"
        private const val SELECTED_LOCATION_ID_KEY = "SELECTED_LOCATION_ID_"
    }

}
