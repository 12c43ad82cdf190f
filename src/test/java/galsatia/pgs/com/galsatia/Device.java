package galsatia.pgs.com.galsatia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.features.notifications.fcm.MyFcmListenerService;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does for the app under test, done by the tests where Robolectric only records what the app asked:
 * a new process with Google Play services, the network reported to the app's callbacks, the push token and push
 * delivery of Google Play services, the system running the services and jobs the app starts, alarms and
 * notifications, and the host-side state Robolectric keeps from test to test that a new process would not have.
 */
public final class Device {
    private Device() {}

    /** The push token the device's Google Play services hand to the app. */
    public static final String TOKEN = "device-push-token";

    /** The application of the app under test. */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The phone the app starts on (with Google Play services, PlayServices): the network up, the app in its main process.
     */
    public static void start() {
        online();
        // a phone runs the app in its main process, named as the package; WorkManager runs work only there
        org.robolectric.shadows.ShadowApplication.setProcessName(app().getApplicationInfo().processName);
    }

    /**
     * A device reports its network to the callbacks apps register; Robolectric's connectivity service keeps them
     * without calling them. This reports the active network, Wi-Fi with internet, as a device does.
     */
    public static void online() {
        online(false);
    }

    /** The system reports the active network with internet (cellular: mobile data only, else Wi-Fi) to the callbacks. */
    public static void online(boolean cellular) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        Network net = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(cellular ? NetworkCapabilities.TRANSPORT_CELLULAR : NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(net, caps);
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) cb.onAvailable(net);
    }

    /** The system reports the network lost (the app's default state under Robolectric), so later tests start offline. */
    public static void offline() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        Network net = cm.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) cb.onLost(net);
    }

    /**
     * The device already holds a push token for the app (on a device Google Play services issues it; there is none
     * under Robolectric). Firebase Messaging keeps it in its token store, which is what this fills, with TOKEN.
     */
    public static void deviceHasPushToken() throws Exception {
        // Firebase keeps its default app across the tests of a JVM (it is started once, with the first test's
        // application), so its token store lives in that application's files and preferences; the store object it
        // keeps in a static field is dropped so that it reads them again.
        android.content.Context app = com.google.firebase.FirebaseApp.getInstance().getApplicationContext();
        Method clear = com.google.firebase.messaging.FirebaseMessaging.class.getDeclaredMethod("clearStoreForTest");
        clear.setAccessible(true);
        clear.invoke(null);
        new File(ContextCompat.getNoBackupFilesDir(app), "com.google.android.gms.appid-no-backup").createNewFile();
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        String sender = com.google.firebase.FirebaseApp.getInstance().getOptions().getGcmSenderId();
        JSONObject stored = new JSONObject().put("token", TOKEN).put("appVersion", version)
            .put("timestamp", System.currentTimeMillis());
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
            .putString("|T|" + sender + "|*", stored.toString()).commit();
    }

    /** Google Play services hands a data message to the app's messaging service (on a worker thread). */
    public static void push(Map<String, String> data) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("000000000000@fcm.googleapis.com");
        data.forEach(message::addData);
        FirebaseMessagingService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        offMain(() -> service.onMessageReceived(message.build()));
    }

    /**
     * Runs what the app asked of the system for the given service class so far, as the system does while the service
     * lives: one instance of the service gets every start request in order (an IntentService's work on the calling
     * thread); the services of other classes stay started. Returns that instance (empty when none was started).
     */
    public static List<Service> runStartedServices(Class<? extends Service> type) {
        List<Intent> intents = takeStartedServices(type);
        List<Service> ran = new ArrayList<>();
        if (intents.isEmpty()) return ran;
        if (IntentService.class.isAssignableFrom(type)) {
            IntentService s = Robolectric.buildIntentService(type.asSubclass(IntentService.class), intents.get(0)).create().get();
            for (Intent intent : intents) handleIntent(s, intent);
            ran.add(s);
        } else {
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intents.get(0)).create();
            for (int i = 0; i < intents.size(); i++) controller.get().onStartCommand(intents.get(i), 0, i + 1);
            ran.add(controller.get());
        }
        return ran;
    }

    /**
     * Runs, as the system would, the services of this class the app has started so far, each start request in a new
     * instance that is destroyed afterwards (as a service that stops itself is); an IntentService's work runs on the
     * calling thread. The services of other classes stay started. Returns how many ran.
     */
    public static int runEachStartedService(Class<? extends Service> type) throws Exception {
        return runEachStartedService(type, false);
    }

    /**
     * As runEachStartedService, but an IntentService's work runs on a worker thread, as the system runs it, while the
     * main looper keeps running (for work that waits for the main thread).
     */
    public static int runEachStartedServiceOffMain(Class<? extends Service> type) throws Exception {
        return runEachStartedService(type, true);
    }

    private static int runEachStartedService(Class<? extends Service> type, boolean offMain) throws Exception {
        List<Intent> mine = takeStartedServices(type);
        for (Intent intent : mine) {
            Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof IntentService) {
                if (offMain) offMain(() -> handleIntent((IntentService) service, intent));
                else handleIntent((IntentService) service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            service.onDestroy();
        }
        return mine.size();
    }

    /** How many services of this class the app has started and the system has not run yet. */
    public static int pendingServices(Class<? extends Service> type) {
        Application app = app();
        List<Intent> all = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) all.add(next);
        int count = 0;
        for (Intent intent : all) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) count++;
            app.startService(intent); // still started, in order
        }
        return count;
    }

    /** Forgets the services started so far (those a test does not run). */
    public static void forgetStartedServices() {
        while (shadowOf(app()).getNextStartedService() != null) { }
    }

    /** Takes the start requests of this service class from those the app made; the others stay started, in order. */
    private static List<Intent> takeStartedServices(Class<? extends Service> type) {
        Application app = app();
        List<Intent> mine = new ArrayList<>();
        List<Intent> others = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()) ? mine : others).add(next);
        }
        for (Intent other : others) app.startService(other); // left for their own turn
        return mine;
    }

    /** Hands one start request to the IntentService's onHandleIntent (declared by its class or a superclass). */
    private static void handleIntent(IntentService service, Intent intent) {
        try {
            Method handle = null;
            for (Class<?> c = service.getClass(); handle == null && c != IntentService.class; c = c.getSuperclass()) {
                try {
                    handle = c.getDeclaredMethod("onHandleIntent", Intent.class);
                } catch (NoSuchMethodException notHere) {
                    // declared further up
                }
            }
            if (handle == null) throw new NoSuchMethodException(service.getClass() + ".onHandleIntent");
            handle.setAccessible(true);
            handle.invoke(service, intent);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new AssertionError(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The system runs the work the app enqueued for this JobIntentService so far; returns how many items ran. */
    public static int runJobs(Class<? extends JobIntentService> type) throws Exception {
        List<Intent> work = JobRecorder.take(type);
        for (Intent intent : work) {
            JobIntentService service = Robolectric.buildService(type).create().get();
            Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            offMain(() -> handle.invoke(service, intent));
        }
        return work.size();
    }

    public interface Work { void run() throws Exception; }

    /** Runs work on a worker thread while the main looper keeps running; rethrows what it threw. */
    public static void offMain(Work work) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Throwable e) {
                failure.set(e);
            }
        }, "device-worker");
        thread.start();
        long end = System.currentTimeMillis() + 20_000;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            thread.join(20);
        }
        assertTrue("background work ends", !thread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        if (failure.get() instanceof Exception) throw (Exception) failure.get();
        if (failure.get() != null) throw new AssertionError(failure.get());
    }

    /** The alarms the app has set with the system. */
    public static List<ScheduledAlarm> alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The alarms' times and intents, for failure messages. */
    public static String describeAlarms() {
        StringBuilder out = new StringBuilder();
        for (ScheduledAlarm a : alarms()) {
            out.append(java.time.Instant.ofEpochMilli(a.getTriggerAtMs())).append(' ')
                .append(shadowOf(a.operation).getSavedIntent().getExtras()).append("; ");
        }
        return out.toString();
    }

    /** The alarm that would fire at this time, or null. */
    public static ScheduledAlarm alarmAt(long triggerAtMs) {
        for (ScheduledAlarm a : alarms()) if (a.getTriggerAtMs() == triggerAtMs) return a;
        return null;
    }

    /** The system fires the alarm: its PendingIntent is sent and the broadcast reaches the app's receiver. */
    public static void fire(ScheduledAlarm alarm) {
        shadowOf(app().getSystemService(AlarmManager.class)).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notifications the app has posted. */
    public static List<Notification> notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The system notification showing this text, or null. */
    public static Notification notification(String text) {
        for (Notification n : notifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    /** The system notification showing this text, once posted, checked to be on the channel named by channelRes. */
    public static Notification shownNotification(String text, int channelRes) throws InterruptedException {
        assertTrue("notification " + text, Screens.waitFor(() -> notification(text) != null));
        Notification n = notification(text);
        assertEquals(app().getString(channelRes), n.getChannelId());
        return n;
    }

    /** The screen that opens when the user taps the notification (the last intent of its PendingIntent). */
    public static Intent tapTarget(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a SwipeRefreshLayout down, as a finger does: it shows the spinner and tells its listener. */
    public static void pullToRefresh(SwipeRefreshLayout swipe) {
        try {
            java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the activity out at a phone's size, so lists create their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Robolectric gives every test a new data folder, but FileProvider keeps the folders of the first test that shared
     * a file in a static cache (a device's folders never move), so later tests forget them.
     */
    public static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            synchronized (cache.get(null)) {
                ((Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The trip database of the app under test. */
    public static AppDatabase db() {
        return AppDatabase.Companion.getInstance(app());
    }
}
