/*
 * An enum of the app's screens, each paired with a string key; DAILY is passed when the daily
 * activity binds its screen title.
 */
package galsatia.pgs.com.galsatia.features

enum class Screen(val value: String) {
    DAILY("daily"),
    FLIGHTS("flights"),
    SUMMARY("summary"),
    TRAVEL_DOCUMENTS("travelDocuments"),
    DESTINATION_DOCUMENTS("destinationDocuments"),
    POSTS("posts"),
    POI_LIST("poiList"),
    MAPS("maps"),
    WEATHER("weather"),
    INSPIRATIONS("inspirations"),
    ACCOMMODATION("accommodation"),
    DIRECTORY("directory"),
    HOTEL_INFO("hotelInfo"),
    GALLERY("gallery"),
    VOUCHERS("vouchers"),
    NOTIFICATIONS("notifications"),
    ACTIVITIES("dailyActivities"),
    DONOTDISTURB("doNotDisturb");
}
