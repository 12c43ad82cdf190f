/*
 * Tests the list of a trip's points of interest, opened through the app's own start call with the
 * id of the first stored itinerary. It checks the rows' order and distance text, and that tapping
 * a row opens the map on that point. It also checks that choosing the current location without the
 * location permission shows a toast and keeps the list. Finally it checks that an icon filter is
 * still applied when the list is reopened. The static helpers open, rows and
 * chooseCurrentLocationWithoutPermission are package visible and shared by all three tests.
 */
package galsatia.pgs.com.galsatia.features.poilist;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.PlayServices;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.features.maps.view.MapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trip's points of interest sorted by distance, opened with the intent the app builds (PoiListActivity.start:
 * the tour's home menu has no POI-list button); a row opens the map zoomed on it; "Current location" without the
 * location permission says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class PoiListActivityTest extends ServerTest {

    /**
     * Takes the id of the first itinerary in the local database after sign-in; the get(0) throws
     * if sign-in stored none. The list is started from a fully set-up home activity. The intent
     * that call launches is read back from the application and used to build the list screen.
     */
    static PoiListActivity open() throws InterruptedException {
        Device.start();
        Intent homeIntent = SignIn.signIn("ACME", "ABC123");
        long tripId = Device.db().itineraryDao().queryForAll().get(0).getId();
        // what the home screen does for its POI-list button (HomeEvents.Navigation.Poi)
        PoiListActivity.Companion.start(Robolectric.buildActivity(
            galsatia.pgs.com.galsatia.features.home.view.MainActivity.class, homeIntent).setup().get(), tripId);
        Intent intent = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(PoiListActivity.class, intent).setup().get();
    }

    /**
     * Returns the text of the view with the given id in each row the RecyclerView currently has as
     * a child, in display order. Laying the activity out first makes the list bind its rows. Rows
     * outside the laid-out area are not included.
     */
    static List<String> rows(PoiListActivity list, int id) {
        RecyclerView rows = list.findViewById(R.id.poi_list);
        Device.layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) out.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    @Test
    public void listsPoisByDistanceAndOpensTheMapOnOne() throws Exception {
        PoiListActivity list = open();
        // Rows arrive asynchronously, so the wait retries until exactly two are bound before their
        // order is checked.
        assertTrue("POI rows", Screens.waitFor(() -> rows(list, R.id.poi_list_item_title).size() == 2));
        assertEquals(List.of("Time Out Market", "Tile Museum"), rows(list, R.id.poi_list_item_title));
        // Each distance text must contain a digit followed somewhere later by km, so a value like
        // 1.2 km passes whatever the number.
        for (String distance : rows(list, R.id.poi_list_item_distance)) assertTrue(distance, distance.matches(".*\\d.*km.*"));

        ((RecyclerView) list.findViewById(R.id.poi_list)).getChildAt(1).performClick();
        // Child 1 is the second row, Tile Museum, so the map must be asked to zoom on id 7002
        // under POI_ID_KEY.
        Intent zoom = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertEquals(MapActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(7002, zoom.getIntExtra("POI_ID_KEY", -1));
    }

    /** Picks "Current location" in the list's settings; the traveller denies the location permission it asks for. */
    static void chooseCurrentLocationWithoutPermission(PoiListActivity list) throws InterruptedException {
        // The settings menu item opens a dialog, and the wait holds until Robolectric records one.
        shadowOf(list).clickMenuItem(R.id.action_settings);
        assertTrue(Screens.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        android.app.Dialog settings = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView choices = settings.findViewById(R.id.settings_list);
        // A one-element array lets the lambda below store the view it finds, since a lambda can't
        // assign to a local variable.
        View[] current = new View[1];
        assertTrue(Screens.waitFor(() -> {
            // The dialog's list is measured and laid out on every retry because its rows only
            // become children after layout. Each row's location view is then checked for the text
            // Current location.
            choices.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
            choices.layout(0, 0, 1000, 1800);
            for (int i = 0; i < choices.getChildCount(); i++) {
                View radio = choices.getChildAt(i).findViewById(R.id.poi_list_settings_location);
                if (radio instanceof TextView && "Current location".contentEquals(((TextView) radio).getText())) current[0] = radio;
            }
            return current[0] != null;
        }));
        current[0].performClick();
        // the app asks for the location permission; the traveller denies it
        assertTrue(Screens.waitFor(() -> shadowOf(list).getLastRequestedPermission() != null));
        // The first requested permission must be coarse location. The denial is then delivered by
        // calling the activity's result callback directly, with the same request code and
        // permissions and every result set to denied.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        list.onRequestPermissionsResult(shadowOf(list).getLastRequestedPermission().requestCode,
            shadowOf(list).getLastRequestedPermission().requestedPermissions,
            new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void currentLocationWithoutPermissionSaysLocationDisabled() throws Exception {
        PoiListActivity list = open();
        assertTrue(Screens.waitFor(() -> rows(list, R.id.poi_list_item_title).size() == 2));
        chooseCurrentLocationWithoutPermission(list);
        // After the denial the latest toast reads Location disabled and both rows are still
        // listed.
        assertEquals("Location disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(list, R.id.poi_list_item_title).size());
    }

    @Test
    public void listReopenedAtTheCurrentLocationKeepsTheIconFilter() throws Exception {
        PoiListActivity list = open();
        assertTrue(Screens.waitFor(() -> rows(list, R.id.poi_list_item_title).size() == 2));
        RecyclerView icons = list.findViewById(R.id.bottom_menu_recycler);
        // The bottom menu must offer two icons. Clicking the first narrows the list to one row,
        // and its titles are kept to compare after reopening.
        assertTrue(Screens.waitFor(() -> { Device.layout(list); return icons.getChildCount() == 2; }));
        icons.getChildAt(0).performClick();
        assertTrue(Screens.waitFor(() -> rows(list, R.id.poi_list_item_title).size() == 1));
        List<String> filtered = rows(list, R.id.poi_list_item_title);
        chooseCurrentLocationWithoutPermission(list);

        // A new list screen is built from the old one's intent after the denied location choice.
        // It must show the same filtered titles, so the icon filter outlives the first screen
        // instance.
        PoiListActivity reopened = Robolectric.buildActivity(PoiListActivity.class, list.getIntent()).setup().get();
        assertTrue(Screens.waitFor(() -> rows(reopened, R.id.poi_list_item_title).equals(filtered)));
    }
}
