/*
 * Builds device-identifying strings from Build constants, secure settings and the resource
 * configuration; getUserAgent joins the OS release and SDK level, a fixed app name, version string
 * and code, the friendly model and the Android ID.
 */
package app.itinerary3

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.os.ConfigurationCompat

/**
 * Top-level wrapper so same-package callers reach the model without the object prefix.
 */
fun getDeviceModel(): String = DeviceInfo.getDeviceModel()

object DeviceInfo {
/**
 * Returns the consumer friendly device name
 */
fun getDeviceModel(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    // The contains check is case-sensitive: manufacturer "Google" with model "Pixel 7" gives
    // "Google Pixel 7", while a model already naming its manufacturer is kept alone.
    return if (model.contains(manufacturer)) {
        capitalize(model)
    } else {
        capitalize(manufacturer) + " " + model
    }
}

fun capitalize(s: String?): String {
    if (s == null || s.length == 0) {
        return ""
    }
    val first = s[0]
    // Only the first character changes; "samsung" becomes "Samsung", null or empty gives "".
    return if (Character.isUpperCase(first)) {
        s
    } else {
        Character.toUpperCase(first) + s.substring(1)
    }
}

@SuppressLint("HardwareIds")
fun getAndroidId(context: Context): String {
    return Settings.Secure.getString(
        context.getContentResolver(),
        Settings.Secure.ANDROID_ID
    )
}

fun getLanguageTag(context: Context): String {
    val configuration = context.resources.configuration
    val locales = ConfigurationCompat.getLocales(configuration)
    return locales.toLanguageTags()
}

@SuppressLint("DefaultLocale")
fun getUserAgent(context: Context): String {
    return String.format(
        "Android %s(%d); %s %s[%d]; Device:%s[%s];",
        Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
        "net.example.tripguide",
        "3.2.14",
        30214010,
        getDeviceModel(), getAndroidId(context)
    )
}
}
