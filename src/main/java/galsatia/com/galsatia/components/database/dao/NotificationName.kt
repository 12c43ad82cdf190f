/*
 * Maps notification kinds to string values; OVERLAY and AUTOOPENING share one value.
 */
package galsatia.com.galsatia.components.database.dao

enum class NotificationName(val value: String) {
    GPS("GPS"),
    TIME("TIME"),
    OVERLAY("OVERLAY"),
    FORCE_UPDATE("UPDATE"),
    FLIGHTS("FLIGHT-ALERTS"),
    AUTOOPENING("OVERLAY"),
    NOTIFY("NOTIFY");
}
