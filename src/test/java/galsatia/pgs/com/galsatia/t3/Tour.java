package galsatia.pgs.com.galsatia.t3;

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

/** The Lisbon tour (ACME-ABC123) signed in through the login screens, and its home screen's menu. */
public final class Tour {
    private Tour() {}

    /** Signs in to the tour and opens the home screen the login opens. */
    public static MainActivity home() throws InterruptedException {
        forgetFileProviderRoots();
        Intent home = SignIn.signIn("ACME", "ABC123");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    /**
     * Host side: Robolectric gives every test a new data folder, but FileProvider keeps the folders of the first
     * test that shared a file in a static cache (a device's folders never move), so later tests forget them.
     */
    public static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            synchronized (cache.get(null)) {
                ((java.util.Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the home menu button with this label and returns the intent of the screen it opens. */
    public static Intent tap(Activity main, String label) throws InterruptedException {
        tapButton(main.getWindow().getDecorView(), label);
        return next();
    }

    /** Taps the button with this label in the bottom menu under root (the home's or a day's). */
    public static void tapButton(View root, String label) throws InterruptedException {
        RecyclerView menu = root.findViewById(R.id.bottom_menu_recycler);
        assertNotNull("a bottom menu", menu);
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
        button.performClick();
    }

    /** The labels of the bottom menu under root. */
    public static java.util.List<String> menuLabels(View root) {
        BottomMenuAdapter adapter = (BottomMenuAdapter) ((RecyclerView) root.findViewById(R.id.bottom_menu_recycler)).getAdapter();
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) labels.add(adapter.getItems().get(i).getLabel());
        return labels;
    }

    /** The intent of the next screen the app opens. */
    public static Intent next() throws InterruptedException {
        Intent next = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertNotNull("a screen opens", next);
        return next;
    }

    /** Opens the screen the intent names, as the app asked. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Runs, as the system would, the services of this class the app has started so far (IntentServices on the
     * calling thread); the others stay queued. Returns how many ran.
     */
    public static int runServices(Class<? extends android.app.Service> type) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.util.List<Intent> mine = new java.util.ArrayList<>(), others = new java.util.ArrayList<>();
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null) {
            (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()) ? mine : others).add(next);
        }
        for (Intent other : others) app.startService(other);
        for (Intent intent : mine) {
            android.app.Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof android.app.IntentService) {
                java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            service.onDestroy();
        }
        return mine.size();
    }

    /** The system reports a Wi-Fi network with internet (cellular: mobile data only) to the app's callbacks. */
    public static void online(boolean cellular) {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.Network network = cm.getActiveNetwork();
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(caps).addTransportType(cellular
            ? android.net.NetworkCapabilities.TRANSPORT_CELLULAR : android.net.NetworkCapabilities.TRANSPORT_WIFI);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(network, caps);
        for (android.net.ConnectivityManager.NetworkCallback callback
                : new java.util.ArrayList<>(org.robolectric.Shadows.shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(network);
        }
    }

    /** How many services of this class the app has started and the system has not run yet. */
    public static int pendingServices(Class<? extends android.app.Service> type) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.util.List<Intent> all = new java.util.ArrayList<>();
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null) all.add(next);
        int count = 0;
        for (Intent intent : all) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) count++;
            app.startService(intent);
        }
        return count;
    }

    /** The system reports the network lost (the app's default state under Robolectric), so later tests start offline. */
    public static void offline() {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        for (android.net.ConnectivityManager.NetworkCallback callback
                : new java.util.ArrayList<>(org.robolectric.Shadows.shadowOf(cm).getNetworkCallbacks())) {
            callback.onLost(cm.getActiveNetwork());
        }
    }

    /**
     * The device holds a push token for the app (Google Play services issues it on a device; the JVM host has
     * none): fills Firebase Messaging's token store, as the t6 helper's Host does.
     */
    public static void deviceHasPushToken(String token) throws Exception {
        android.content.Context app = com.google.firebase.FirebaseApp.getInstance().getApplicationContext();
        java.lang.reflect.Method clear = com.google.firebase.messaging.FirebaseMessaging.class.getDeclaredMethod("clearStoreForTest");
        clear.setAccessible(true);
        clear.invoke(null);
        new java.io.File(androidx.core.content.ContextCompat.getNoBackupFilesDir(app), "com.google.android.gms.appid-no-backup").createNewFile();
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        String sender = com.google.firebase.FirebaseApp.getInstance().getOptions().getGcmSenderId();
        org.json.JSONObject stored = new org.json.JSONObject().put("token", token).put("appVersion", version)
            .put("timestamp", System.currentTimeMillis());
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
            .putString("|T|" + sender + "|*", stored.toString()).commit();
    }

    /** Lays the view tree out at a phone's size so lists create their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
