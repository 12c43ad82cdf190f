/*
 * Defines the bottom menu buttons, each holding a fixed segue string. The entries are grouped by
 * blank lines.
 */
package galsatia.pgs.com.galsatia.components.bottommenu

/**
 * Bottom menu buttons and the segue names they map to.
 */
enum class ButtonType(val segue: String) {
    SUMMARY("Summary"),
    GALLERY("Gallery"),
    DAILY("Daily"),
    TRAVEL("Travel documents"),
    DESTINATION("Destination documents"),
    ACCOMMODATION("Accommodation"),

    DAILY_DOCUMENTS("Details"),
    POSTS("Posts"),
    POI_LIST("POI list"),
    MAP("Maps"),
    WEATHER("Weather"),

    FLIGHTS("Flights"),
    INSPIRATION("Inspirations"),

    DIRECTORY("Directory"),
    /**
     * The attachment entries use lowercase underscore strings, while the others use capitalised
     * words; each value must be matched exactly as written.
     */
    DIRECTORY_ATTACHMENT("directory_attachment"),

    VOUCHERS("Vouchers"),
    VOUCHER_ATTACHMENT("voucher_attachment"),

    ACTIVITIES("Daily activities"),
    ACTIVITY_ATTACHMENT("daily_activity_attachment"),
    HOTEL_INFO("Hotel info"),
    MESSAGING("Messaging"),
    DO_NOT_DISTURB("Do not disturb"),

    OTHER("unknown")
}
