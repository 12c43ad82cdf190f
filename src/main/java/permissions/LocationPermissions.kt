package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** Checks of the location permissions the app asks for. */
object LocationPermissions {

    private fun granted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Precise location. */
    @JvmStatic
    fun hasFineLocation(context: Context): Boolean = granted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    /** Any location at all: coarse or fine. */
    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean =
        granted(context, Manifest.permission.ACCESS_COARSE_LOCATION) || hasFineLocation(context)

    /** Location while the app is in the background (implied by foreground location before Android 10). */
    @JvmStatic
    fun hasBackgroundLocation(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            hasLocationPermission(context)
        }
}

/** Top-level form of [LocationPermissions.hasLocationPermission]. */
fun hasLocationPermission(context: Context): Boolean = LocationPermissions.hasLocationPermission(context)
