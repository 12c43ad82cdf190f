package galsatia.pgs.com.galsatia.components.network.model.flights

import g8.c_2

/**
 * All fields are nullable. The "scheduled" and "estimated" keys back the *Timestamp properties,
 * and airportTimeOffset is a Double, so fractional offsets fit.
 */
data class FlightPoint(

    @c_2("airportCode")
    val airportCode: String? = null,

    @c_2("airportName")
    val airportName: String? = null,

    @c_2("cityName")
    val cityName: String? = null,

    @c_2("scheduled")
    val scheduledTimestamp: Long? = null,

    @c_2("estimated")
    val estimatedTimestamp: Long? = null,

    @c_2("airportTimeOffset")
    val airportTimeOffset: Double? = null,

    @c_2("terminal")
    val terminal: String? = null,

    @c_2("gate")
    val gate: String? = null
)
