package galsatia.pgs.com.galsatia;

import android.os.Bundle;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Google's side of analytics and crash reports, which needs Google Play services' measurement service (absent under
 * Robolectric): what the app hands to Firebase Analytics and Crashlytics is kept here for the tests to read.
 */
public final class Measurement {
    private Measurement() {}

    /** Events logged: name, then the params as "key=value". */
    public static final List<List<String>> EVENTS = new CopyOnWriteArrayList<>();
    public static final Map<String, String> USER_PROPERTIES = new ConcurrentHashMap<>();
    public static final Map<String, String> CRASH_KEYS = new ConcurrentHashMap<>();

    @Implements(FirebaseAnalytics.class)
    public static class Analytics {
        @Implementation
        protected void logEvent(String name, Bundle params) {
            List<String> event = new ArrayList<>();
            event.add(name);
            for (String key : params.keySet()) event.add(key + "=" + params.get(key));
            EVENTS.add(event);
        }

        @Implementation
        protected void setUserProperty(String name, String value) {
            USER_PROPERTIES.put(name, value);
        }

        @Resetter
        public static void reset() {
            EVENTS.clear();
            USER_PROPERTIES.clear();
            CRASH_KEYS.clear();
        }
    }

    @Implements(FirebaseCrashlytics.class)
    public static class Crashes {
        @Implementation
        protected void setCustomKey(String key, String value) {
            CRASH_KEYS.put(key, value);
        }
    }
}
