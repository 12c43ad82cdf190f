package galsatia.pgs.com.galsatia.components.services.downloaders

/**
 * Enumeration to hold all startIds (IDs of services)
 */
enum class StartId constructor(val value: Int) {
    /**
     * Each service passes its value as downloaderId.
     */
    TRAVEL_OR_DESTINATION_DOWNLOAD_SERVICE(1),
    DAILY_DOWNLOAD_SERVICE(2),
    JOURNAL_DOWNLOAD_SERVICE(3),
    MAP_ASSETS_DOWNLOAD_SERVICE(4),
    DIRECTORY_DOWNLOAD_SERVICE(5),
    DAILY_ACTIVITIES_DOWNLOAD_SERVICE(6),
    VOUCHERS_DOWNLOAD_SERVICE(7)
}
