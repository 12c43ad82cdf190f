package galsatia.pgs.com.galsatia;

import android.content.Context;
import com.google.android.gms.common.GoogleApiAvailability;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device has an up-to-date Google Play services (as the devices the app runs on do); Robolectric has no such
 * package, so its availability check would always fail.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServices {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return 0; // ConnectionResult.SUCCESS
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 0;
    }
}
