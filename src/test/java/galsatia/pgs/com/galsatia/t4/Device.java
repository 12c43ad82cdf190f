package galsatia.pgs.com.galsatia.t4;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.BottomMenuAdapter;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the device does for the app under test: report the network, run the services it starts, find a home button. */
public final class Device {
    private Device() {}

    /**
     * A new start of the app as on a phone: a new process (the trip database held in static fields is opened anew for
     * this test's Application, as TestApp explains), Play services installed, the network up.
     */
    public static void start() {
        galsatia.pgs.com.galsatia.components.database.AppDatabase.Companion.setInstance(null);
        com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
        if (Boolean.getBoolean("t4.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        playServices();
        online();
        // a phone runs the app in its main process, named as the package; WorkManager runs work only there
        org.robolectric.shadows.ShadowApplication.setProcessName(RuntimeEnvironment.getApplication().getApplicationInfo().processName);
    }

    /** The system reports the active network (Wi-Fi, internet) to the registered callbacks, as a device does. */
    public static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network net = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(net, caps);
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) cb.onAvailable(net);
    }

    /**
     * A phone has Google Play services and the Play Store, signed by Google (the home screen closes itself without them).
     * Robolectric's package list is empty, so this installs both, with the certificate the client library checks for.
     */
    public static void playServices() {
        try {
            Class<?> certs = Class.forName("com.google.android.gms.common.zzm");
            java.lang.reflect.Field field = certs.getDeclaredField("zza");
            field.setAccessible(true);
            Object google = java.lang.reflect.Array.get(field.get(null), 0);
            java.lang.reflect.Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
            bytes.setAccessible(true);
            android.content.pm.Signature signature = new android.content.pm.Signature((byte[]) bytes.invoke(google));
            for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
                android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
                info.packageName = name;
                info.versionCode = 250_000_000;
                info.signatures = new android.content.pm.Signature[] {signature};
                info.applicationInfo = new android.content.pm.ApplicationInfo();
                info.applicationInfo.packageName = name;
                info.applicationInfo.enabled = true;
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The system reports the network lost. */
    public static void offline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network net = cm.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) cb.onLost(net);
    }

    /**
     * Runs what the app asked of the system for the given service class so far, as the system does: one instance of
     * the service gets every start request in order. Returns that instance (empty when none was started).
     */
    public static List<Service> runStartedServices(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> intents = new ArrayList<>();
        List<Intent> others = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) intents.add(next);
            else others.add(next);
        }
        for (Intent other : others) app.startService(other); // left for their own turn
        List<Service> ran = new ArrayList<>();
        if (intents.isEmpty()) return ran;
        if (IntentService.class.isAssignableFrom(type)) {
            @SuppressWarnings("unchecked") Class<? extends IntentService> cls = (Class<? extends IntentService>) type;
            IntentService s = Robolectric.buildIntentService(cls, intents.get(0)).create().get();
            for (Intent intent : intents) invokeHandleIntent(s, intent);
            ran.add(s);
        } else {
            org.robolectric.android.controller.ServiceController<? extends Service> controller =
                Robolectric.buildService(type, intents.get(0)).create();
            for (int i = 0; i < intents.size(); i++) controller.get().onStartCommand(intents.get(i), 0, i + 1);
            ran.add(controller.get());
        }
        return ran;
    }

    private static void invokeHandleIntent(IntentService s, Intent intent) {
        try {
            java.lang.reflect.Method m = s.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
            m.setAccessible(true);
            m.invoke(s, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the home screen's bottom-menu button with this label and returns the intent of the screen it opens. */
    public static Intent tapHomeButton(Activity home, String label) throws InterruptedException {
        RecyclerView menu = home.findViewById(R.id.bottom_menu_recycler);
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
        assertTrue(hasText(button, label));
        button.performClick();
        return Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
    }

    /** Pulls a SwipeRefreshLayout down, as a finger does: it shows the spinner and tells its listener. */
    public static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) {
        try {
            java.lang.reflect.Field field = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            swipe.setRefreshing(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The trip database of the app under test. */
    public static galsatia.pgs.com.galsatia.components.database.AppDatabase db() {
        return galsatia.pgs.com.galsatia.components.database.AppDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Lays the activity out at a phone's size, so lists create their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
