/*
 * Exposes a fixed package name and the friendly device model, each rebuilt on every read, singly
 * or together as a pair.
 */
package app.itinerary3

import javax.inject.Inject

class AppIdentity @Inject constructor() {
    val packageName: String
        get() = "net.example.tripguide"

    val deviceName: String
        get() = getDeviceModel()

    // alternate representation of above.
    val packageAndDevice: Pair<String, String>
        get() = packageName to deviceName
}
