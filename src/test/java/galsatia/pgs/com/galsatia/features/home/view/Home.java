package galsatia.pgs.com.galsatia.features.home.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.BottomMenuAdapter;
import app.itinerary.buttons.ItineraryButton;
import app.resources.ResourceIds;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A trip's home screen reached through the real sign-in, and what the user sees and taps on it. */
public final class Home {
    private Home() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in and opens the home screen the login opens, once its bottom menu shows. */
    public static ActivityController<MainActivity> open(String operator, String passcode) throws InterruptedException {
        return start(SignIn.signIn(operator, passcode));
    }

    /** Opens the home screen an intent of the app names, once its bottom menu shows. */
    public static ActivityController<MainActivity> start(Intent home) throws InterruptedException {
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        RecyclerView menu = controller.get().findViewById(R.id.bottom_menu_recycler);
        assertTrue("the bottom menu fills", Screens.waitFor(() -> menu.getAdapter().getItemCount() > 0));
        return controller;
    }

    public static List<ItineraryButton> buttons(Activity main) {
        return ((BottomMenuAdapter) ((RecyclerView) main.findViewById(R.id.bottom_menu_recycler)).getAdapter()).getItems();
    }

    public static List<String> labels(Activity main) {
        List<String> out = new ArrayList<>();
        for (ItineraryButton b : buttons(main)) out.add(b.getLabel());
        return out;
    }

    /** The bottom-menu button with this label, as laid out on the screen. */
    public static View button(Activity main, String label) throws InterruptedException {
        RecyclerView menu = main.findViewById(R.id.bottom_menu_recycler);
        int index = labels(main).indexOf(label);
        assertTrue("menu button " + label + " in " + labels(main), index >= 0);
        menu.scrollToPosition(index);
        assertTrue(Screens.waitFor(() -> menu.findViewHolderForAdapterPosition(index) != null));
        View button = menu.findViewHolderForAdapterPosition(index).itemView;
        assertEquals(label, ((TextView) button.findViewById(ResourceIds.buttonTitle)).getText().toString());
        return button;
    }

    /** Taps the button and returns the intent of the screen it opens (null if none opens). */
    public static Intent tap(Activity main, String label) throws InterruptedException {
        button(main, label).performClick();
        return Screens.nextStartedActivity(app());
    }

    /** Taps the row of the left drawer whose text is textRes (the first one, for recent trips). */
    public static void drawer(Activity main, int textRes) {
        ListView list = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == textRes) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, textRes);
                return;
            }
        }
        throw new AssertionError("no drawer row " + main.getString(textRes));
    }

    /**
     * Runs the services of these classes that the app has started (a device runs them; Robolectric only records
     * them), e.g. the download of the travel documents or of the offline map.
     */
    public static void runStartedServices(Class<?>... types) throws InterruptedException {
        for (Intent s; (s = shadowOf(app()).getNextStartedService()) != null; ) {
            for (Class<?> type : types) {
                if (!type.getName().equals(s.getComponent().getClassName())) continue;
                if (android.app.IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService(type.asSubclass(android.app.IntentService.class), s).create().startCommand(0, 1);
                } else {
                    Robolectric.buildService(type.asSubclass(android.app.Service.class), s).create().startCommand(0, 1);
                }
            }
        }
    }

    /** What the server holds now, to put back after a test changed it. */
    public static com.google.gson.JsonObject snapshot(tripserver.TripServer server) {
        return server.snapshot();
    }

    public static void restore(tripserver.TripServer server, com.google.gson.JsonObject saved) {
        server.change(data -> {
            for (String key : new ArrayList<>(data.keySet())) data.remove(key);
            for (String key : saved.keySet()) data.add(key, saved.get(key).deepCopy());
        });
    }

    /** Answers the activity's permission request as the system's permission screen does. */
    public static void answerPermissions(Activity activity, int requestCode, String[] permissions, boolean granted) {
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, granted ? android.content.pm.PackageManager.PERMISSION_GRANTED
            : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (granted) shadowOf(app()).grantPermissions(permissions);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
            org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, requestCode),
            org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, data));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps a view, e.g. a dialog's button (which answers through the main looper). */
    public static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static String title(Dialog d) {
        if (d instanceof android.app.AlertDialog) return String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle());
        TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
        if (t == null) t = d.findViewById(android.R.id.title);
        return t == null ? "" : t.getText().toString();
    }

    public static String message(Dialog d) {
        if (d instanceof android.app.AlertDialog) return String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage());
        TextView t = d instanceof app.ui.dialog.ProgressDialog
            ? ((app.ui.dialog.ProgressDialog) d).getMessageText() : d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    /** Waits for a showing dialog whose title or message is text. */
    public static Dialog dialog(String text) throws InterruptedException {
        Dialog[] found = {null};
        Screens.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && (text.equals(title(d)) || text.equals(message(d)))) found[0] = d;
            }
            return found[0] != null;
        });
        assertNotNull("a dialog showing " + text, found[0]);
        return found[0];
    }

    public static boolean showing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && (text.equals(title(d)) || text.equals(message(d)))) return true;
        }
        return false;
    }

    /**
     * A device reports its network to the callbacks apps register; Robolectric's connectivity service keeps them
     * without calling them. This reports the active network, with internet, as a device does.
     */
    public static void reportNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
    }

    /**
     * Signs in to another trip from the home screen's drawer ("Load new", the login screens for a result) and
     * returns the intent of the home screen the app opens for it.
     */
    public static Intent addTrip(MainActivity main, String operator, String passcode) throws InterruptedException {
        drawer(main, R.string.menu_load_new);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("Load new opens the login", request);
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(app()).clearNextStartedActivities();
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, request.intent).setup()) {
            LoginActivity login = controller.get();
            SignIn.enterOperatorCode(login, operator);
            assertTrue("passcode step", Screens.waitFor(() -> SignIn.passcodeShown(login)));
            SignIn.enterPasscode(login, passcode);
            assertTrue("the login returns its result", Screens.waitFor(login::isFinishing));
            shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
        Intent next = Screens.nextStartedActivity(app());
        assertNotNull("the home screen of the added trip opens", next);
        return next;
    }
}
