package galsatia.pgs.com.galsatia.features.directories;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import org.robolectric.android.controller.ActivityController;

/** The stay (operator HOTEL, passcode 4321) signed in through the login screens, and its record on the server. */
public final class StayHome {
    private StayHome() {}

    /** The stay's record on the server (what it holds now, with what the app sent it). */
    public static com.google.gson.JsonObject serverTrip(tripserver.TripServer server) {
        for (com.google.gson.JsonElement trip : server.snapshot().getAsJsonArray("trips")) {
            if (trip.getAsJsonObject().getAsJsonObject("itinerary").get("id").getAsLong() == 2001) return trip.getAsJsonObject();
        }
        throw new AssertionError("no stay on the server");
    }

    /** Online, signs in to the stay and opens the home screen the login opens. */
    public static ActivityController<MainActivity> open() throws InterruptedException {
        Device.online();
        return HomeScreen.open("HOTEL", "4321");
    }
}
