package galsatia.pgs.com.galsatia;

import galsatia.pgs.com.galsatia.features.home.view.MainActivity;

/** The Lisbon tour (ACME-ABC123) signed in through the login screens. */
public final class Tour {
    private Tour() {}

    /** Signs in to the tour and opens the home screen the login opens. */
    public static MainActivity home() throws InterruptedException {
        Device.forgetFileProviderRoots();
        return HomeScreen.open("ACME", "ABC123").get();
    }
}
