package galsatia.pgs.com.galsatia.t6;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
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

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does around the app's background work, done by the tests: Google Play services' push token and
 * message delivery, and the system running the services and jobs the app starts (each on a worker thread, as the
 * system does, while the main looper keeps running).
 */
public final class Host {
    private Host() {}

    /** The push token the device's Google Play services hand to the app. */
    public static final String TOKEN = "t6-device-token";

    private static final List<Intent> started = new ArrayList<>();

    /**
     * The device already holds a push token for the app (on a device Google Play services issues it; there is none
     * under Robolectric). Firebase Messaging keeps it in its token store, which is what this fills.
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
        JSONObject token = new JSONObject().put("token", TOKEN).put("appVersion", version)
            .put("timestamp", System.currentTimeMillis());
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
            .putString("|T|" + sender + "|*", token.toString()).commit();
    }

    /** The system reports an active Wi-Fi network with internet to the app's network callbacks. */
    public static void online() {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.Network net = cm.getActiveNetwork();
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(net, caps);
        for (android.net.ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) cb.onAvailable(net);
    }

    /** Google Play services hands a data message to the app's messaging service (on a worker thread). */
    public static void push(Map<String, String> data) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("000000000000@fcm.googleapis.com");
        data.forEach(message::addData);
        FirebaseMessagingService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        offMain(() -> service.onMessageReceived(message.build()));
    }

    /** The system runs the services of this class the app started so far (startService / startForegroundService). */
    public static int runStartedServices(Class<? extends Service> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) started.add(next);
        List<Intent> mine = new ArrayList<>();
        started.removeIf(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) && mine.add(i));
        for (Intent intent : mine) {
            Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof IntentService) {
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                offMain(() -> handle.invoke(service, intent));
                service.onDestroy();
            } else {
                service.onStartCommand(intent, 0, 1);
            }
        }
        return mine.size();
    }

    /** Forgets the services started so far (those a test does not run). */
    public static void forgetStartedServices() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        started.clear();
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
        }, "t6-worker");
        thread.start();
        long end = System.currentTimeMillis() + 10_000;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            thread.join(20);
        }
        assertTrue("background work ends", !thread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        if (failure.get() instanceof Exception) throw (Exception) failure.get();
        if (failure.get() != null) throw new AssertionError(failure.get());
    }
}
