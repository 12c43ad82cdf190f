package galsatia.pgs.com.galsatia.t6;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in trip as the user has it, and what the device shows of it (alarms, notifications, dialogs). */
public final class Trip {
    private Trip() {}

    /** Signs in on the real login screens and opens the home screen the login opens, with its bottom menu filled. */
    public static ActivityController<MainActivity> home(String operator, String passcode) throws InterruptedException {
        if (Boolean.getBoolean("t6.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Intent home = SignIn.signIn(operator, passcode);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return open(home);
    }

    /** Opens the home screen with the intent the app built for it. */
    public static ActivityController<MainActivity> open(Intent home) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        RecyclerView menu = controller.get().findViewById(R.id.bottom_menu_recycler);
        assertTrue("the bottom menu fills", Screens.waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0));
        return controller;
    }

    /** The trip data the server holds for this booking code (inside server.change). */
    public static JsonObject trip(JsonObject data, String referenceCode) {
        for (JsonElement t : data.getAsJsonArray("trips")) {
            JsonObject it = t.getAsJsonObject().getAsJsonObject("itinerary");
            if (referenceCode.equals(it.get("referenceCode").getAsString())) return t.getAsJsonObject();
        }
        throw new AssertionError("no trip " + referenceCode);
    }

    /** The push registrations the server holds for this reference ("OPERATOR-CODE"). */
    public static List<JsonObject> registrations(String reference) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject data = ServerTestAccess.snapshot();
        if (!data.has("devices")) return out;
        for (JsonElement d : data.getAsJsonArray("devices")) {
            if (reference.equals(d.getAsJsonObject().get("referenceNumber").getAsString())) out.add(d.getAsJsonObject());
        }
        return out;
    }

    /**
     * The device ids (uuid) the server holds for this reference. Signing in and opening the home screen may each
     * register the trip (each with a new id); the app keeps one of them, so a message push is sent to each.
     */
    public static List<String> deviceIds(String reference) {
        List<String> out = new ArrayList<>();
        for (JsonObject d : registrations(reference)) {
            String id = d.get("uuid").getAsString();
            if (!out.contains(id)) out.add(id);
        }
        return out;
    }

    public static List<ScheduledAlarm> alarms() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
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
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The system notification showing this text, or null. */
    public static Notification notification(String text) {
        for (Notification n : notifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    /** The screen that opens when the user taps the notification (the last intent of its PendingIntent). */
    public static Intent tapTarget(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The dialog on screen, waiting for it up to 10 s; null if none shows. */
    public static Dialog dialogShowing(String message) throws InterruptedException {
        Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && message.equals(message(d));
        });
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && message.equals(message(d)) ? d : null;
    }

    public static String message(Dialog d) {
        TextView v = d.findViewById(android.R.id.message);
        return v == null ? null : String.valueOf(v.getText());
    }

    /** Whether the screen shows this text somewhere in its views (waiting for it up to 10 s). */
    public static boolean shows(android.app.Activity screen, String text) throws InterruptedException {
        return Screens.waitFor(() -> hasText(screen.getWindow().getDecorView(), text));
    }

    private static boolean hasText(android.view.View v, String text) {
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Forgets the activities started so far, so the next one a test waits for is its own. */
    public static void forgetStartedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    /** The server of the running test class. */
    static final class ServerTestAccess extends ServerTest {
        static JsonObject snapshot() {
            return server.snapshot();
        }
    }
}
