// Stand-in for the Mapbox Android core class of the same name (not served by a registry here).
package com.mapbox.android.core.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Location-permission checks. */
public class PermissionsManager {
    private PermissionsManager() {
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when coarse or fine location is granted. */
    public static boolean areLocationPermissionsGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
