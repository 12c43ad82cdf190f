/*
 * Signs in twice to the same tour and, after each sign-in, reads the stored trip back through the
 * two database handles the login screen holds: db for the trip's DAOs, galsatiaDatabase for
 * notifications and the message. assertContent checks the reference, title, ordered locations,
 * menu, daily plans, documents, points of interest, flight, traveller, screen label and
 * notifications against the test server's data. Running the same exact counts after the second
 * sign-in is what shows that no copies were added.
 */
package galsatia.pgs.com.galsatia.rx.observables;

import android.content.Intent;
import app.entity.Notification;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.features.Screen;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.NotificationType;
import galsatia.pgs.com.galsatia.model.location.Location;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static galsatia.com.galsatia.components.database.dao.NotificationDaoTest.io;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The save path after a login (LoginManager → ItineraryObservables.findOrSaveItinerary): the trip and what it carries
 * are stored, and the DAOs the screens read give them back; a second login updates it instead of adding a copy.
 */
@RunWith(RobolectricTestRunner.class)
public class ItineraryObservablesTest extends ServerTest {

    @Test
    public void aSignedInTripIsStoredWithEverythingItCarries() throws Exception {
        Intent home = SignIn.signIn("ACME", "ABC123");
        // The home intent carries the stored trip's id; the default -1 makes a missing extra fail
        // the id match in assertContent.
        long id = home.getLongExtra("EXTRA_INTENT_ID", -1);
        assertContent(id);

        // signing in to the same trip again (the app refreshes it the same way) keeps one copy of each
        Intent again = SignIn.signIn("ACME", "ABC123");
        // The default true makes a missing EXTRA_NEWLY_LOGGED fail the check below, so only an
        // explicit false passes.
        assertEquals("the same stored trip", id, again.getLongExtra("EXTRA_INTENT_ID", -1));
        assertFalse("not a first login", again.getBooleanExtra("EXTRA_NEWLY_LOGGED", true));
        assertContent(id);
    }

    private static void assertContent(long id) throws Exception {
        AppDatabase db;
        GalsatiaDatabase room;
        // The login screen is built only to borrow its database handles; try-with-resources closes
        // the controller, and the handles are used after that.
        try (ActivityController<LoginActivity> c = SignIn.loginScreen()) {
            db = c.get().db;
            room = c.get().galsatiaDatabase;
        }
        // The reference joins the two sign-in codes with a hyphen.
        Itinerary trip = db.getItineraryDao().findByRefNumber("ACME-ABC123");
        assertNotNull("found by its reference", trip);
        assertEquals(id, trip.getId());
        assertEquals("Lisbon", trip.getTitle());

        // Locations come back in stored order, Lisbon before Sintra.
        List<String> places = db.getLocationDao().findByItineraryOrdered(id, true).stream()
            .map(Location::getName).collect(Collectors.toList());
        assertEquals(asList("Lisbon", "Sintra"), places);
        // The Rx query results are read with blockingGet, so these counts are checked
        // synchronously.
        assertEquals("home menu", 9, db.getMenuButtonDao().observeButtonsByItinerary(id).blockingGet().size());
        // Exact counts catch duplicates: a second save that re-inserted the plans would give 4
        // here instead of 2.
        assertEquals("daily plans", 2, db.getDailyDao().queryOrderedByItinerary(id).size());
        assertEquals("Arrival", db.getDailyDao().queryOrderedByItinerary(id).get(0).getHeadline());
        assertEquals(asList("E-ticket", "Transfer voucher"), db.getDocumentDao().observeByItineraryAndCategory(id, "TRAVEL_DOC")
            .blockingGet().stream().map(d -> d.getTitle()).collect(Collectors.toList()));
        assertEquals("points of interest", 2, db.getPoiItineraryDao().getByItineraryId(id).size());
        assertEquals("TP", db.getFlightDao().getByItinerary(id).get(0).getAirlineCode());
        assertEquals(1, db.getFlightDao().getByItinerary(id).size());
        assertNotNull("travellers", db.getClientDao().getByNameAndItinerary(id, "JOHN DOE"));
        assertEquals("Trip summary", db.getScreenLabelDao().findByItineraryAndScreen(id, Screen.SUMMARY).getData());

        // Notifications are queried through NotificationDaoTest's io helper; exactly one GPS
        // notification with its welcome text and one TIME notification must exist after each
        // sign-in.
        List<Notification> gps = io(() -> room.getActivityDao().getNotificationsByType(id, NotificationType.GPS));
        assertEquals(1, gps.size());
        assertEquals("Welcome to Sintra!", gps.get(0).getContent());
        assertEquals(1, io(() -> room.getActivityDao().getNotificationsByType(id, NotificationType.TIME)).size());
        assertEquals("Acme Tours", io(() -> room.getMessageDao().getByItineraryId(id)).getName());
    }
}
