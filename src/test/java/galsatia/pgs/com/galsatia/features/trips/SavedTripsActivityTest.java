/*
 * Tests the saved-trips list with two trips signed in before each test: a tour, then a stay added
 * from the tour's home. openList opens the list from the stay's drawer as an activity for result,
 * and rows and row read the laid-out rows by title. One test opens the other trip and follows the
 * result back to a new home screen. The other deletes that trip after a refused and then an
 * accepted confirmation.
 */
package galsatia.pgs.com.galsatia.features.trips;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved trips: two signed-in trips, listed from the home drawer's "View all". */
@RunWith(RobolectricTestRunner.class)
public class SavedTripsActivityTest extends ServerTest {

    /**
     * The stay's home screen opens the list in every test and receives its result.
     */
    private MainActivity stay;
    /**
     * The start-for-result request that openList took is kept so its intent can be matched when
     * the result is delivered back.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void twoTrips() throws Exception {
        MainActivity tour = HomeScreen.open("ACME", "ABC123").get();
        // The stay is added from the tour's home, so it is opened last and becomes the trip the
        // drawer below belongs to.
        stay = HomeScreen.open(HomeScreen.addTrip(tour, "HOTEL", "4321")).get();
    }

    private SavedTripsActivity openList() throws Exception {
        HomeScreen.drawer(stay, R.string.menu_view_all);
        // Waits for the drawer click to request the list for a result, then takes that request. It
        // also clears the application's started intents, so later nextStartedActivity calls only
        // see what the list causes.
        assertTrue(Screens.waitFor(() -> shadowOf(stay).peekNextStartedActivityForResult() != null));
        request = shadowOf(stay).getNextStartedActivityForResult();
        shadowOf(Device.app()).clearNextStartedActivities();
        SavedTripsActivity trips = Robolectric.buildActivity(SavedTripsActivity.class, request.intent).setup().get();
        RecyclerView list = trips.findViewById(R.id.itineraries_rv);
        assertTrue("trips listed", Screens.waitFor(() -> list.getAdapter().getItemCount() > 0));
        // The list is laid out before it is returned, so each row already has a view holder.
        layout(trips);
        return trips;
    }

    /**
     * Measures and lays out the whole window at exactly 1080 by 1920, so the RecyclerView binds
     * view holders for the rows that fit.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Rows as the user reads them: "title | open-button text". */
    private static String rows(SavedTripsActivity trips) {
        RecyclerView list = trips.findViewById(R.id.itineraries_rv);
        layout(trips);
        StringBuilder out = new StringBuilder();
        // Each row is read from its view holder, which exists only after layout, so every listed
        // trip has to fit in the laid-out window. The two trips here give two lines.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            out.append(((TextView) row.findViewById(R.id.title_tv)).getText()).append(" | ")
                .append(((TextView) row.findViewById(R.id.open_btn)).getText()).append("\n");
        }
        return out.toString();
    }

    private static View row(SavedTripsActivity trips, String title) {
        RecyclerView list = trips.findViewById(R.id.itineraries_rv);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(((TextView) row.findViewById(R.id.title_tv)).getText().toString())) return row;
        }
        // A missing title fails with the rows currently listed in the message.
        throw new AssertionError("no row " + title + " in\n" + rows(trips));
    }

    /** Both trips listed, the open one marked current; opening the other returns it and its home opens. */
    @Test
    public void listsTripsAndOpensAnother() throws Exception {
        SavedTripsActivity trips = openList();
        // The first row, Ana Silva, is marked Current; Jane Doe is the other trip and offers Open.
        assertEquals("Ana Silva | Current\nJane Doe | Open\n", rows(trips));
        HomeScreen.click(row(trips, "Jane Doe").findViewById(R.id.open_btn));
        assertTrue("the list returns the chosen trip", Screens.waitFor(trips::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(trips).getResultCode());
        // Robolectric doesn't deliver the result by itself, so the list's result code and intent
        // are passed to the stay's home. That home must then start a home screen for the chosen
        // trip, id 1001.
        shadowOf(stay).receiveResult(request.intent, shadowOf(trips).getResultCode(), shadowOf(trips).getResultIntent());
        Intent home = Screens.nextStartedActivity(Device.app());
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1001, home.getLongExtra("EXTRA_INTENT_ID", -1));
        assertEquals("Jane Doe", ((TextView) HomeScreen.open(home).get().findViewById(R.id.submitView)).getText().toString());
    }

    /** Delete asks first (No keeps the trip); Yes removes the row and the trip from the device. */
    @Test
    public void deletesATripAfterConfirmation() throws Exception {
        SavedTripsActivity trips = openList();
        HomeScreen.click(row(trips, "Jane Doe").findViewById(R.id.delete_btn));
        AlertDialog ask = (AlertDialog) HomeScreen.dialog("Delete trip");
        assertEquals("Do you want to delete this trip from your device?", HomeScreen.message(ask));
        // Declining keeps both rows as they were.
        HomeScreen.click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Ana Silva | Current\nJane Doe | Open\n", rows(trips));

        HomeScreen.click(row(trips, "Jane Doe").findViewById(R.id.delete_btn));
        AlertDialog again = (AlertDialog) HomeScreen.dialog("Delete trip");
        HomeScreen.click(again.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue("the row goes", Screens.waitFor(() -> ((RecyclerView) trips.findViewById(R.id.itineraries_rv)).getAdapter().getItemCount() == 1));
        assertEquals("Ana Silva | Current\n", rows(trips));
        // Reopening the list from the stay's home still shows only Ana Silva, so the delete
        // reached the stored trips and not just the adapter.
        assertEquals("gone from the device too", "Ana Silva | Current\n", rows(openList()));
    }
}
