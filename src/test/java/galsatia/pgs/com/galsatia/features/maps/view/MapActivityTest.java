/*
 * Opens the trip's map the way a user does and reads the map style's sources and layers to check
 * markers, the satellite style and the per-trip category filter. mapIntentFromHome reuses
 * OfflineMapsDownloadServiceTest to finish the download, then taps Maps again to get the
 * MapActivity intent. mapOf, features, filterButton and selected are read helpers shared by the
 * two tests. filterButton lays the activity out on every poll, because the filter bar's
 * RecyclerView has children only after layout.
 */
package galsatia.pgs.com.galsatia.features.maps.view;

import galsatia.pgs.com.galsatia.PlayServices;
import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadService;
import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadServiceTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The trip's map, opened by the home screen's Maps button once its offline map is downloaded: numbered location
 * markers, POI markers, the category filter bar (saved per trip) and the satellite toggle. The Mapbox map is the
 * stand-in under stubs/mapbox, which keeps the style's sources and layers for the test to read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class MapActivityTest extends ServerTest {

    /** Home Maps: the first tap downloads the offline map, the next one opens the map. */
    static Intent mapIntentFromHome() throws InterruptedException {
        // The second Maps tap only yields an intent once the download task is complete, so that is
        // awaited first.
        OfflineMapsDownloadService download = OfflineMapsDownloadServiceTest.startFromHome();
        assertTrue(Screens.waitFor(() ->
            download.downloadTaskManager.findTask(OfflineMapsDownloadServiceTest.tripId(), "mapOffline").isComplete()));
        // This is the same home activity that startFromHome stored, so the tap reaches its Maps
        // button.
        Intent map = HomeScreen.tap(OfflineMapsDownloadServiceTest.home, "Maps");
        assertNotNull("Maps opens the map once downloaded", map);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        return map;
    }

    /**
     * The one-element array holds whatever the getMapAsync callback sets. If the callback has not
     * run by the time getMapAsync returns, the result is null.
     */
    static MapboxMap mapOf(MapActivity activity) {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /**
     * Returns an empty list while the style is not loaded, or while the source is missing or is
     * not GeoJSON. Polling callers therefore see zero features and retry instead of failing.
     */
    static List<Feature> features(MapboxMap map, String source) {
        if (map.getStyle() == null || !(map.getStyle().getSource(source) instanceof GeoJsonSource)) return new ArrayList<>();
        return ((GeoJsonSource) map.getStyle().getSource(source)).querySourceFeatures(null);
    }

    /** The filter bar's button with this label, laid out. */
    static View filterButton(MapActivity activity, String label) throws InterruptedException {
        // The bar is the recycler inside the bottom_menu view.
        RecyclerView bar = activity.findViewById(R.id.bottom_menu).findViewById(R.id.bottom_menu_recycler);
        View[] found = new View[1];
        List<String> seen = new ArrayList<>();
        // Each poll lays out the activity and rebuilds seen from the adapter's item count, the
        // child count and every label shown, so the failure message reports the bar's latest
        // state. found keeps the matching row.
        boolean shown = Screens.waitFor(() -> {
            Device.layout(activity);
            seen.clear();
            seen.add("items=" + (bar.getAdapter() == null ? -1 : bar.getAdapter().getItemCount()) + " children=" + bar.getChildCount());
            // Only children that are laid out are searched, so a label outside the visible rows is
            // not found.
            for (int i = 0; i < bar.getChildCount(); i++) {
                TextView text = bar.getChildAt(i).findViewById(R.id.poi_bottom_menu_label);
                if (text != null) seen.add(text.getText().toString());
                if (text != null && label.contentEquals(text.getText())) { found[0] = bar.getChildAt(i); return true; }
            }
            return false;
        });
        assertTrue("filter " + label + " in " + seen, shown);
        return found[0];
    }

    /**
     * A filter counts as selected when its selected-icon view is visible.
     */
    static boolean selected(View filter) {
        return filter.findViewById(app.resources.ResourceIds.poiIconSelected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheTripsMarkersAndTogglesSatellite() throws Exception {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, mapIntentFromHome()).setup().get();
        MapboxMap map = mapOf(activity);
        // Waits for the style to hold both location markers. Each title is paired with its number,
        // and they must come in the order Lisbon 1, then Sintra 2.
        assertTrue("location markers", Screens.waitFor(() -> features(map, "location_marker_source").size() == 2));
        List<String> numbers = new ArrayList<>();
        for (Feature f : features(map, "location_marker_source")) numbers.add(f.getStringProperty("property_title") + " " + f.getNumberProperty("location_marker_number"));
        assertEquals(List.of("Lisbon 1", "Sintra 2"), numbers);
        assertEquals(2, features(map, "poi_marker_source").size());
        assertNotNull(map.getStyle().getLayer("poi_marker_icon_layer"));
        // The default style URL ends in outdoors-v11. Tapping the satellite filter must switch it
        // to satellite-v9 and mark that button selected. Using endsWith ignores the URL's prefix.
        assertTrue(map.getStyle().getUri().endsWith("outdoors-v11"));

        filterButton(activity, activity.getString(R.string.maps_satellite_icon_title)).performClick();
        assertTrue("satellite style", Screens.waitFor(() -> map.getStyle().getUri().endsWith("satellite-v9")));
        assertTrue(selected(filterButton(activity, activity.getString(R.string.maps_satellite_icon_title))));
    }

    @Test
    public void categoryFilterIsSavedForTheTrip() throws Exception {
        Intent intent = mapIntentFromHome();
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        MapboxMap map = mapOf(activity);
        assertTrue(Screens.waitFor(() -> features(map, "poi_marker_source").size() == 2));
        // After tapping food, each POI feature's property_visible must be true exactly when its
        // title is the food POI, Time Out Market.
        filterButton(activity, "food").performClick();
        assertTrue("the food POI shows", Screens.waitFor(() -> {
            for (Feature f : features(map, "poi_marker_source")) {
                boolean food = f.getStringProperty("property_title").equals("Time Out Market");
                if (f.getBooleanProperty("property_visible") != food) return false;
            }
            return true;
        }));
        // Finishing the activity and building a new one from the same intent checks that the
        // selection is read back for the trip, not kept by the old activity.
        activity.finish();

        MapActivity again = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        assertTrue("Food stays selected", Screens.waitFor(() -> {
            // filterButton throws InterruptedException. Inside the lambda that counts as not yet
            // selected, so polling continues.
            try { return selected(filterButton(again, "food")) && !selected(filterButton(again, "culture")); }
            catch (InterruptedException e) { return false; }
        }));
    }
}
