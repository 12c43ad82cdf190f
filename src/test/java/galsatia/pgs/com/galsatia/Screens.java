package galsatia.pgs.com.galsatia;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Waits for what the app does on its background threads, as the screens see it on the main thread. */
public final class Screens {
    private Screens() {}

    /** Runs the main looper, its clock moving on with real time, until the condition holds (or 20 s pass). */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the app starts an activity (or 20 s pass);
     * returns its intent or null.
     */
    public static Intent nextStartedActivity(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }
}
