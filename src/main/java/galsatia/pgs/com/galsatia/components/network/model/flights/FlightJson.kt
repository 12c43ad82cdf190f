package galsatia.pgs.com.galsatia.components.network.model.flights

import g8.c_2

/**
 * Every field is nullable with a null default, so any may be absent. The "briefId" key feeds
 * dailyId, and Map is this package's class.
 */
data class FlightJson(

    @c_2("id")
    val id: Int? = null,

    @c_2("status")
    val status: String? = null,

    @c_2("lastUpdate")
    val lastUpdate: Long? = null,

    @c_2("referenceNumber")
    val referenceNumber: String? = null,

    @c_2("airlineCode")
    val airlineCode: String? = null,

    @c_2("flightNumber")
    val flightNumber: String? = null,

    @c_2("airlineName")
    val airlineName: String? = null,

    @c_2("map")
    val map: Map? = null,

    @c_2("departure")
    val departure: FlightPoint? = null,

    @c_2("arrival")
    val arrival: FlightPoint? = null,

    @c_2("briefId")
    val dailyId: Long? = null
)
