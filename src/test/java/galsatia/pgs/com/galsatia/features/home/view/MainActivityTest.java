/*
 * Exercises the home screen of a signed-in trip against the replacement server, one behaviour per
 * test. The behaviours covered are the dashboard and unread badge, the buttons of a tour and of a
 * stay, and the traveller dialogs. The tests also cover the drawer's refresh and trip switching,
 * the background-location flow, a passcode-locked stay, a due inspiration, a nested trip and app
 * sharing. Several tests first edit the server's data with server.change, so that sign-in
 * downloads a trip shaped for that case. Most screens the home screen starts are checked only
 * through their intents, and stayAwaitingPasscode sets up both passcode tests.
 */
package galsatia.pgs.com.galsatia.features.home.view;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.ServerRecords;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import galsatia.pgs.com.galsatia.SignIn;
import com.appex.oliverstravels.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity;
import galsatia.pgs.com.galsatia.features.documents.activity.PdfViewerActivity;
import java.io.File;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.components.services.downloaders.TravelOrDestinationDownloadService;
import galsatia.pgs.com.galsatia.components.services.refresh.ItineraryRefreshService;
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadItineraryTask;
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity;
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListActivity;
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryListActivity;
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VouchersListActivity;
import galsatia.pgs.com.galsatia.features.dnd.view.DoNotDisturbActivity;
import galsatia.pgs.com.galsatia.features.documents.activity.DocumentsActivity;
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity;
import galsatia.pgs.com.galsatia.features.gallery.view.GalleryActivity;
import galsatia.pgs.com.galsatia.features.hotelinfo.HotelInfoActivity;
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity;
import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity;
import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadService;
import galsatia.pgs.com.galsatia.features.maps.view.MapActivity;
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity;
import galsatia.pgs.com.galsatia.features.summary.SummaryActivity;
import galsatia.pgs.com.galsatia.features.trips.SavedTripsActivity;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen of a trip reached through the real sign-in against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    /**
     * The cast is unchecked, so the id must name a TextView in the home layout.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Who travels, the countdown to the start, the menu of the trip; no Play services: Google's dialog. */
    @Test
    public void dashboardShowsTheTrip() throws Exception {
        MainActivity main = HomeScreen.open("ACME", "ABC123").get();
        assertEquals("Jane Doe", text(main, R.id.submitView));
        // The countdown is filled in after opening, so it is polled until non-empty before being
        // parsed. A non-numeric value would fail with NumberFormatException.
        assertTrue("countdown", Screens.waitFor(() -> !text(main, R.id.tv_days).isEmpty()));
        assertTrue("days until the tour starts", Integer.parseInt(text(main, R.id.tv_days)) > 0);
        // List equality compares order as well as contents, so the buttons must appear in exactly
        // this sequence.
        assertEquals(Arrays.asList("Summary", "Daily", "Documents", "Maps", "Weather", "Flights", "Posts", "Gallery",
            "Messages"), HomeScreen.menuLabels(main));
        // The counter is looked up inside the Messages button. isShown is false when the counter
        // or any ancestor is not visible.
        TextView badge = HomeScreen.button(main, "Messages").findViewById(app.resources.ResourceIds.buttonCounter);
        assertFalse("no unread badge", badge.isShown());
        // A message from the operator arrives as a push: the badge counts it.
        Device.push(java.util.Map.of("type", "NOTIFY", "galsatiaId", "1001", "notificationText", "Welcome to Lisbon"));
        androidx.recyclerview.widget.RecyclerView menu = main.findViewById(R.id.bottom_menu_recycler);
        int messages = HomeScreen.menuLabels(main).indexOf("Messages");
        assertTrue("unread badge", Screens.waitFor(() -> {
            androidx.recyclerview.widget.RecyclerView.ViewHolder row = menu.findViewHolderForAdapterPosition(messages);
            TextView shown = row == null ? null : row.itemView.findViewById(app.resources.ResourceIds.buttonCounter);
            return shown != null && shown.isShown() && "1".contentEquals(shown.getText());
        }));
        boolean playDialog = false;
        // Every dialog shown so far is scanned, since the error dialog need not be the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) playDialog |= HomeScreen.message(d).contains("Google Play services");
        assertTrue("the host has no Play services: Google's error dialog", playDialog);
    }

    /**
     * Taps a home button by its label and checks the class the started intent targets. A positive
     * itineraryId also requires EXTRA_INTENT_ID to equal it, while 0 skips that check, as for
     * Messages.
     */
    private static void assertOpens(MainActivity main, String label, Class<?> screen, long itineraryId) throws Exception {
        Intent next = HomeScreen.tap(main, label);
        assertNotNull(label + " opens a screen", next);
        assertEquals(label, screen.getName(), next.getComponent().getClassName());
        if (itineraryId > 0) assertEquals(label, itineraryId, next.getLongExtra("EXTRA_INTENT_ID", -1));
    }

    /**
     * The tour's buttons open their screens; weather not loaded says so; Maps downloads, then opens the map; a
     * button of one document (the destination's guide) opens it in the viewer, which shares it.
     */
    @Test
    public void tourButtonsOpenTheirScreens() throws Exception {
        server.change(data -> {
            // The third menu entry is deep-copied, given a new id, label and segue, and appended,
            // so the trip gains a Guide button with that segue.
            JsonObject guide = ServerRecords.itinerary(data, "ABC123").getAsJsonArray("menu").get(2).getAsJsonObject().deepCopy();
            guide.addProperty("id", 19);
            guide.addProperty("label", "Guide");
            guide.addProperty("segue", "Destination documents");
            ServerRecords.itinerary(data, "ABC123").getAsJsonArray("menu").add(guide);
        });
        Device.forgetFileProviderRoots();
        MainActivity main = HomeScreen.open("ACME", "ABC123").get();
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("Summary", SummaryActivity.class);
        screens.put("Daily", DailyActivity.class);
        screens.put("Flights", FlightsActivity.class);
        screens.put("Posts", JournalActivity.class);
        screens.put("Gallery", GalleryActivity.class);
        // 1001 is the tour's itinerary id on the replacement server, and each of these screens
        // must receive it.
        for (Map.Entry<String, Class<?>> e : screens.entrySet()) assertOpens(main, e.getKey(), e.getValue(), 1001);
        assertOpens(main, "Messages", MessagesActivity.class, 0);
        // With no weather loaded, the Weather button shows a dialog instead of a screen.
        // HomeScreen.dialog finds that dialog by its title.
        HomeScreen.button(main, "Weather").performClick();
        HomeScreen.dialog("Weather outdated");

        // The app started the downloads at sign-in; a device runs them.
        Device.runStartedServices(TravelOrDestinationDownloadService.class);
        Device.runStartedServices(OfflineMapsDownloadService.class);
        // The Guide check below reads the downloaded file, so the test waits until the download
        // task reports travel, destination and mapOffline all complete.
        assertTrue("documents and offline map downloaded", Screens.waitFor(() -> {
            DownloadItineraryTask task = main.getItineraryHolder().getDownloadTask();
            return task.getOrCreateTask("travel").isComplete() && task.getOrCreateTask("destination").isComplete()
                && task.getOrCreateTask("mapOffline").isComplete();
        }));
        Intent guide = HomeScreen.tap(main, "Guide");
        assertEquals(MainPdfActivity.class.getName(), guide.getComponent().getClassName());
        // The MainPdfActivity trampoline is started only so that it forwards the viewer intent
        // returned by the next HomeScreen.next.
        HomeScreen.start(MainPdfActivity.class, guide);
        PdfViewerActivity viewer = HomeScreen.start(PdfViewerActivity.class, HomeScreen.next()).get();
        File pdf = new File(viewer.getIntent().getData().getEncodedPath());
        assertTrue("the downloaded guide shows", pdf.getName().equals("lisbon-guide.pdf") && pdf.isFile());
        // The share chooser wraps the send intent, whose stream URI must point at the same file
        // the viewer shows.
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        Intent send = HomeScreen.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue("and is shared", send.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("/lisbon-guide.pdf"));
        Intent documents = HomeScreen.tap(main, "Documents");
        assertEquals(DocumentsActivity.class.getName(), documents.getComponent().getClassName());
        // Documents starts a list screen with a category extra rather than a single file. This
        // button asks for the travel category.
        assertEquals("TRAVEL_DOC", documents.getStringExtra("category"));
        // Placed after the downloads have completed, when Maps is expected to open MapActivity for
        // the tour.
        assertOpens(main, "Maps", MapActivity.class, 1001);
    }

    /** The stay's buttons open their screens for the stay. */
    @Test
    public void stayButtonsOpenTheirScreens() throws Exception {
        // Signing in with HOTEL and 4321 opens the stay, whose itinerary id 2001 each of these
        // screens must receive.
        MainActivity main = HomeScreen.open("HOTEL", "4321").get();
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("Hotel info", HotelInfoActivity.class);
        screens.put("Directory", DirectoryListActivity.class);
        screens.put("Vouchers", VouchersListActivity.class);
        screens.put("Activities", DailyActivitiesListActivity.class);
        screens.put("Do not disturb", DoNotDisturbActivity.class);
        for (Map.Entry<String, Class<?>> e : screens.entrySet()) assertOpens(main, e.getKey(), e.getValue(), 2001);
        assertOpens(main, "Messages", MessagesActivity.class, 0);
    }


    /** A new traveller says who they are (OK only once picked) and names themselves (OK only while named). */
    @Test
    public void travellerPicksThemselvesAndAFriendlyName() throws Exception {
        MainActivity main = HomeScreen.open("ACME", "ABC123").get();
        AlertDialog who = (AlertDialog) HomeScreen.dialog("Who are you?");
        Button ok = who.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse("OK waits for a pick", ok.isEnabled());
        ListView clients = who.findViewById(R.id.clients_list);
        // performItemClick needs a row view, so the adapter's view for position 1, the second row,
        // is built and passed along with position and id 1.
        clients.performItemClick(clients.getAdapter().getView(1, null, clients), 1, 1);
        assertTrue(ok.isEnabled());
        HomeScreen.click(ok);
        // Once OK is clicked, the dashboard shows the picked traveller's name.
        assertEquals("JOHN DOE", text(main, R.id.submitView));

        // The name dialog follows the pick. The set, clear and set sequence checks that its OK
        // button follows every text change rather than only the first.
        AlertDialog name = (AlertDialog) HomeScreen.dialog("Your name");
        Button save = name.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse("OK waits for a name", save.isEnabled());
        EditText input = name.findViewById(R.id.friendly_name_input);
        input.setText("Johnny");
        assertTrue(save.isEnabled());
        input.setText("");
        assertFalse("an emptied name disables OK again", save.isEnabled());
        input.setText("Johnny");
        HomeScreen.click(save);
        // The name reaches the server asynchronously, so the server's record for this trip and
        // traveller is polled.
        assertTrue("the name reaches the server", Screens.waitFor(() -> "Johnny".equals(ServerRecords.friendlyName("ABC123", "JOHN DOE"))));
    }

    /** Refresh in the drawer re-downloads the trip with a progress dialog; offline it only says so. */
    @Test
    public void drawerRefreshRedownloadsTheTrip() throws Exception {
        MainActivity main = HomeScreen.open("ACME", "ABC123").get();
        // Services started by sign-in are cleared, so an ItineraryRefreshService started earlier
        // cannot satisfy the wait below.
        shadowOf(Device.app()).clearStartedServices();
        // This tap comes before Device.online, so Refresh only shows the no-connection toast.
        HomeScreen.drawer(main, R.string.menu_refresh);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        Device.online();
        HomeScreen.drawer(main, R.string.menu_refresh);
        Intent[] refresh = {null};
        assertTrue("the refresh service starts", Screens.waitFor(() -> {
            // Each poll drains the queue of started services and keeps any ItineraryRefreshService
            // intent. The one-element array lets the lambda store that intent.
            for (Intent s; (s = shadowOf(Device.app()).getNextStartedService()) != null; ) {
                if (ItineraryRefreshService.class.getName().equals(s.getComponent().getClassName())) refresh[0] = s;
            }
            return refresh[0] != null;
        }));
        // The refresh key joins the operator code and reference with a hyphen, so ACME and ABC123
        // give ACME-ABC123.
        assertEquals("ACME-ABC123", refresh[0].getStringExtra("REFRESH_ITINERARY_WITH_NESTINGS_KEY"));
        assertTrue(HomeScreen.dialog("Checking for updates…").isShowing());
    }

    /** A recent trip in the drawer replaces this home screen; "View all" asks the saved trips for one. */
    @Test
    public void drawerSwitchesToAnotherTrip() throws Exception {
        MainActivity tour = HomeScreen.open("ACME", "ABC123").get();
        // addTrip signs a second trip in from this home screen. Its intent opens the stay, which
        // leaves the tour as the recent trip.
        MainActivity stay = HomeScreen.open(HomeScreen.addTrip(tour, "HOTEL", "4321")).get();
        assertEquals(2001, stay.getItineraryId());
        ListView drawer = stay.findViewById(R.id.drawer_list);
        assertTrue("the tour is the recent trip", Screens.waitFor(() -> {
            // Drawer rows are matched by the adapter's item id against the string resource id, not
            // by their text.
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                if (drawer.getAdapter().getItemId(i) == R.string.menu_previous_itinerary) return true;
            }
            return false;
        }));
        HomeScreen.drawer(stay, R.string.menu_previous_itinerary);
        Intent next = Screens.nextStartedActivity(Device.app());
        assertNotNull("the recent trip opens", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001, next.getLongExtra("EXTRA_INTENT_ID", -1));
        // The stay finishes, so the recent trip replaces this screen instead of stacking on top of
        // it.
        assertTrue(stay.isFinishing());

        MainActivity again = HomeScreen.open(next).get();
        HomeScreen.drawer(again, R.string.menu_view_all);
        // View all starts SavedTripsActivity for a result. The request code is checked exactly as
        // given.
        assertTrue(Screens.waitFor(() -> shadowOf(again).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult all = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(SavedTripsActivity.class.getName(), all.intent.getComponent().getClassName());
        assertEquals(9881, all.requestCode);
    }

    /** GPS alerts need background location: explained, fine then background asked; a denial re-explains. */
    @Test
    public void backgroundLocationIsExplainedThenAsked() throws Exception {
        MainActivity main = HomeScreen.open("ACME", "ABC123").get();
        AlertDialog explain = (AlertDialog) HomeScreen.dialog("Travel Itinerary");
        assertTrue(HomeScreen.message(explain).contains("in the background"));
        // The permission requests begin only after the explanation's positive button is clicked.
        HomeScreen.click(explain.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.PermissionsRequest fine = shadowOf(main).getLastRequestedPermission();
        // Fine location is requested alone under one request code. Granting it triggers a separate
        // background-location request under another code.
        assertEquals(666, fine.requestCode);
        assertEquals(Arrays.asList(android.Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(fine.requestedPermissions));
        Device.answerPermissions(main, 666, fine.requestedPermissions, true);
        ShadowActivity.PermissionsRequest background = shadowOf(main).getLastRequestedPermission();
        assertEquals(555, background.requestCode);
        assertEquals(Arrays.asList(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION), Arrays.asList(background.requestedPermissions));

        // Dialogs are reset so the check below finds a newly shown explanation rather than the
        // first one.
        ShadowDialog.reset();
        // With the rationale flag set for background location, a denial shows the explanation
        // again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
        Device.answerPermissions(main, 555, background.requestedPermissions, false);
        assertTrue("denied: explained again", HomeScreen.dialog("Travel Itinerary").isShowing());
        // The preference records that background location was asked for. False is the fallback
        // when it was never written.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(main).getBoolean("ASKED_FOR_BACKGROUND_LOCATION_PERMISSION", false));
    }


    /**
     * Counts the passcode requests in the server snapshot, treating a missing array as zero.
     */
    private static int passcodeRequests() {
        JsonArray requests = server.snapshot().getAsJsonArray("passcodeRequests");
        return requests == null ? 0 : requests.size();
    }

    /**
     * A stay to be unlocked with a passcode on its home screen: the operator requires it and the booking reference
     * (ROOM214) opens it without one; the passcode 4321 now opens the guest's own trip (2002). The guest first asks
     * for the passcode on the sign-in's form pages, then opens the stay with its booking reference.
     */
    private static MainActivity stayAwaitingPasscode() throws Exception {
        // The guest trip is a copy of the stay with a new id and reference, size 0 and emptied
        // content lists. Its menu ids are raised by 100, so a button with id 7 becomes 107 and no
        // id clashes with the stay's.
        server.change(data -> {
            JsonObject stay = ServerRecords.itinerary(data, "ROOM214");
            JsonObject guest = new JsonObject();
            guest.addProperty("size", 0);
            guest.add("itinerary", stay.deepCopy());
            guest.getAsJsonObject("itinerary").addProperty("id", 2002);
            guest.getAsJsonObject("itinerary").addProperty("referenceCode", "GUEST2002");
            // Its own content (the server's ids are unique): only the menu, renumbered.
            for (String list : new String[]{"directories", "vouchers", "dailyActivities", "features", "locations", "pois"}) {
                guest.getAsJsonObject("itinerary").add(list, new JsonArray());
            }
            guest.getAsJsonObject("itinerary").getAsJsonObject("notifications").add("overlayNotification", JsonNull.INSTANCE);
            for (JsonElement b : guest.getAsJsonObject("itinerary").getAsJsonArray("menu")) {
                b.getAsJsonObject().addProperty("id", b.getAsJsonObject().get("id").getAsInt() + 100);
            }
            data.getAsJsonArray("trips").add(guest);
            // Clearing the stay's passcode and requiring personal details sends sign-in through
            // the form pages and leaves the passcode box on home.
            stay.add("passcode", JsonNull.INSTANCE);
            stay.addProperty("requirePersonalDetails", true);
        });
        // Signs in with a name, an e-mail and the booking reference. The same e-mail is expected
        // later on the re-request.
        MainActivity main = HomeScreen.open(SignIn.signIn("HOTEL", "Ana Silva", "ana@example.com", "ROOM214")).get();
        assertTrue("the passcode box shows", Screens.waitFor(() -> main.findViewById(R.id.main_passcode_view).getVisibility() == View.VISIBLE));
        AlertDialog requested = (AlertDialog) HomeScreen.dialog("Your passcode has been requested. You will receive it by e-mail.");
        // Dismissing the request dialog raised at sign-in leaves each test with only the passcode
        // box showing.
        HomeScreen.click(requested.getButton(DialogInterface.BUTTON_POSITIVE));
        return main;
    }

    /** With the passcode box empty the guest can ask for the passcode again; the request reaches the operator. */
    @Test
    public void emptyPasscodeBoxOffersToRequestItAgain() throws Exception {
        MainActivity main = stayAwaitingPasscode();
        // While the input is empty, the re-request button shows and the submit button is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_passcode_rerequest_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_passcode_submit_button).getVisibility());
        int before = passcodeRequests();
        ShadowDialog.reset();
        HomeScreen.click(main.findViewById(R.id.main_passcode_rerequest_button));
        // The count is compared with its value before the click, so requests made during sign-in
        // do not matter.
        assertTrue("the request reaches the server", Screens.waitFor(() -> passcodeRequests() == before + 1));
        HomeScreen.dialog("Your passcode has been requested. You will receive it by e-mail.");
        JsonArray requests = server.snapshot().getAsJsonArray("passcodeRequests");
        // The newest request is the last element of the array, and it must carry the e-mail given
        // at sign-in.
        assertEquals("ana@example.com", requests.get(requests.size() - 1).getAsJsonObject().get("email").getAsString());
    }

    /** A wrong passcode is not recognised; the right one replaces the stay with the guest's trip. */
    @Test
    public void passcodeOnHomeOpensTheGuestsTrip() throws Exception {
        MainActivity main = stayAwaitingPasscode();
        EditText input = main.findViewById(R.id.main_passcode_input);
        input.setText("9999");
        // Any typed text shows the submit button. 9999 is a passcode the server does not know.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_passcode_submit_button).getVisibility());
        HomeScreen.click(main.findViewById(R.id.main_passcode_submit_button));
        assertTrue(Screens.waitFor(() -> "The passcode was not recognised.".equals(ShadowToast.getTextOfLatestToast())));

        // 4321 is the passcode that opens the guest trip. Success hides the box and switches the
        // reference the holder tracks.
        input.setText("4321");
        HomeScreen.click(main.findViewById(R.id.main_passcode_submit_button));
        assertTrue("the guest's trip replaces the stay", Screens.waitFor(() ->
            main.findViewById(R.id.main_passcode_view).getVisibility() == View.GONE
                && "HOTEL-4321".equals(main.getItineraryHolder().getCurrentRefNumber())));
        // 2002 is the id given to the guest copy in stayAwaitingPasscode.
        assertEquals(2002, main.getItineraryHolder().getCurrentItinerary().blockingGet().getId());
    }

    /** An inspiration whose opening time has passed opens by itself on home. */
    @Test
    public void dueInspirationOpensByItself() throws Exception {
        // Times are in seconds. 2 * 86400 = 172800 puts departure two days back and return five
        // days ahead, so the trip is under way.
        long now = System.currentTimeMillis() / 1000;
        server.change(data -> {
            JsonObject tour = ServerRecords.itinerary(data, "ABC123");
            // The overlay is copied from the INSP1 record. With showAt and deliveryAt both 0
            // relative to the start, the inspiration is already due when home opens.
            tour.add("overlay", ServerRecords.itinerary(data, "INSP1").get("overlay").deepCopy());
            tour.addProperty("overlayEnabled", true);
            tour.addProperty("departureDate", now - 2 * 86400);
            tour.addProperty("returnDate", now + 5 * 86400);
            JsonObject due = new JsonObject();
            due.addProperty("id", 14);
            due.addProperty("content", "Ideas for Lisbon");
            due.addProperty("showAt", 0);
            due.addProperty("deliveryAt", 0);
            due.addProperty("relativeTo", "start");
            tour.getAsJsonObject("notifications").add("overlayNotification", due);
        });
        HomeScreen.open("ACME", "ABC123");
        // The inspiration opens on its own, so the next activity started right after opening is
        // the one checked.
        Intent opened = Screens.nextStartedActivity(Device.app());
        assertNotNull("the inspiration opens", opened);
        assertEquals(InspirationsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("the trip's inspiration", "ACME-ABC123", opened.getStringExtra("ref_number"));
    }

    /** A tour's hotel (a nested trip) opens from the right drawer without a timer; Back returns to the tour. */
    @Test
    public void nestedTripOpensFromTheRightDrawer() throws Exception {
        // The tour's second location gets a nested itinerary that points at the stay by id,
        // operator code and reference code.
        server.change(data -> {
            JsonObject hotel = new JsonObject();
            hotel.addProperty("galsatiaId", 2001);
            hotel.addProperty("operatorCode", "HOTEL");
            hotel.addProperty("referenceCode", "ROOM214");
            ServerRecords.itinerary(data, "ABC123").getAsJsonArray("locations").get(1).getAsJsonObject().add("nestedItinerary", hotel);
        });
        MainActivity tour = HomeScreen.open("ACME", "ABC123").get();
        View right = tour.findViewById(R.id.right_drawer);
        // A closed drawer is INVISIBLE (DrawerLayout's doing); the app sets GONE when there is nothing nested.
        assertTrue("the tour has a drawer of its hotels", Screens.waitFor(() -> right.getVisibility() != View.GONE));
        ((androidx.drawerlayout.widget.DrawerLayout) tour.findViewById(R.id.drawer_layout)).openDrawer(right, false);
        androidx.recyclerview.widget.RecyclerView hotels = right.findViewById(R.id.right_drawer_list);
        assertTrue(Screens.waitFor(() -> hotels.getAdapter() != null && hotels.getAdapter().getItemCount() == 1));
        // The list has no real size here, so it is measured and laid out at 600 by 1200 pixels to
        // bind its first row.
        hotels.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        hotels.layout(0, 0, 600, 1200);
        TextView row = (TextView) hotels.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ana Silva", row.getText().toString());
        row.performClick();
        Intent child = Screens.nextStartedActivity(Device.app());
        assertNotNull(child);
        // The child intent carries the stay's id plus the tour's id as its parent.
        assertEquals(2001, child.getLongExtra("EXTRA_INTENT_ID", -1));
        assertEquals(1001, child.getLongExtra("PARENT_ITINERARY_ID", -1));
        MainActivity stay = HomeScreen.open(child).get();
        assertEquals("a nested trip has no timer", View.GONE, stay.findViewById(R.id.timerView).getVisibility());
        stay.onBackPressed();
        assertTrue("Back leaves for the tour", Screens.waitFor(stay::isFinishing));
        // After Back, the holder's itinerary id is the tour's again.
        assertEquals(1001, stay.getItineraryHolder().getOrRestoreItineraryId());
    }

    /** The share icon offers the app's store link through the share sheet. */
    @Test
    public void shareButtonSharesTheApp() throws Exception {
        MainActivity main = HomeScreen.open("ACME", "ABC123").get();
        // The chooser wraps an ACTION_SEND whose text holds the store link built from the package
        // name.
        main.findViewById(R.id.share_button).performClick();
        Intent chooser = Screens.nextStartedActivity(Device.app());
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + main.getPackageName()));
    }
}
