package galsatia.pgs.com.galsatia.features.directories;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.BottomMenuAdapter;
import app.resources.ResourceIds;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The stay (operator HOTEL, passcode 4321) signed in through the login screens, and its home screen's menu. */
public final class StayHome {
    private StayHome() {}

    /** The device reports its network (Wi-Fi, internet) to the callbacks the app registered, as a phone does. */
    public static void online() {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.Network net = cm.getActiveNetwork();
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(net, caps);
        for (android.net.ConnectivityManager.NetworkCallback callback
                : new java.util.ArrayList<>(org.robolectric.Shadows.shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(net);
        }
    }

    /** The stay's record on the server (what it holds now, with what the app sent it). */
    public static com.google.gson.JsonObject serverTrip(tripserver.TripServer server) {
        for (com.google.gson.JsonElement trip : server.snapshot().getAsJsonArray("trips")) {
            if (trip.getAsJsonObject().getAsJsonObject("itinerary").get("id").getAsLong() == 2001) return trip.getAsJsonObject();
        }
        throw new AssertionError("no stay on the server");
    }

    /** Signs in to the stay and opens the home screen the login opens. */
    public static ActivityController<MainActivity> open() throws InterruptedException {
        online();
        Intent home = SignIn.signIn("HOTEL", "4321");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, home).setup();
    }

    /** The home menu button with this label, as laid out on the screen. */
    public static View button(Activity main, String label) throws InterruptedException {
        RecyclerView menu = main.findViewById(R.id.bottom_menu_recycler);
        int[] index = {-1};
        assertTrue("menu button " + label, Screens.waitFor(() -> {
            BottomMenuAdapter adapter = (BottomMenuAdapter) menu.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                if (label.equals(adapter.getItems().get(i).getLabel())) index[0] = i;
            }
            return index[0] >= 0;
        }));
        menu.scrollToPosition(index[0]);
        Screens.waitFor(() -> menu.findViewHolderForAdapterPosition(index[0]) != null);
        View button = menu.findViewHolderForAdapterPosition(index[0]).itemView;
        assertEquals(label, ((TextView) button.findViewById(ResourceIds.buttonTitle)).getText().toString());
        return button;
    }

    /** Taps the home menu button with this label and returns the intent of the screen it opens. */
    public static Intent tap(Activity main, String label) throws InterruptedException {
        View button = button(main, label);
        button.performClick();
        Intent next = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertNotNull("the " + label + " button opens a screen", next);
        return next;
    }

    /** Opens the screen the intent names, as the app's own start helper asked. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The intent of the next screen the app opens (fails if none opens). */
    public static Intent next() throws InterruptedException {
        Intent next = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertNotNull("a screen opens", next);
        return next;
    }

    /** The row of a list that shows this text (null while there is none). */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Waits until a list shows a row with this text and returns it. */
    public static View waitForRow(RecyclerView list, String text) throws InterruptedException {
        assertTrue("a row showing " + text, Screens.waitFor(() -> row(list, text) != null));
        return row(list, text);
    }

    public static boolean hasText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Runs, as the system would, the services of this class that the app has started so far (its downloads);
     * the others stay started. Returns how many ran.
     */
    public static int runStartedServices(Class<? extends android.app.IntentService> type) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.util.List<Intent> mine = new java.util.ArrayList<>();
        java.util.List<Intent> others = new java.util.ArrayList<>();
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null) {
            (type.getName().equals(next.getComponent().getClassName()) ? mine : others).add(next);
        }
        for (Intent other : others) app.startService(other);
        for (Intent intent : mine) Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
        return mine.size();
    }
}
