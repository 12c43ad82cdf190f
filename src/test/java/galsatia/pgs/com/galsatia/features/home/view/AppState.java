package galsatia.pgs.com.galsatia.features.home.view;

import network.NetworkMonitor;

/**
 * Robolectric gives each test a fresh Application, files and preferences, but keeps the app's static objects from the
 * previous test of the same JVM (TestApp lets go of the trip database): here the networks NetworkMonitor has seen. A
 * device starts a process with none of them; so does this, before each test.
 */
public final class AppState {
    private AppState() {}

    public static void reset() {
        NetworkMonitor.INSTANCE.getNetworkStates().clear();
    }
}
