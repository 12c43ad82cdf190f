/*
 * Gson model for one end of a flight, used as both departure and arrival in FlightJson.
 */
package galsatia.pgs.com.galsatia.components.network.model.flights

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys scheduled and estimated fill scheduledTimestamp and estimatedTimestamp. Every
 * field defaults to null, and airportTimeOffset is a Double, so it can hold fractional offsets.
 */
data class FlightPoint(

    @SerializedName("airportCode")
    val airportCode: String? = null,

    @SerializedName("airportName")
    val airportName: String? = null,

    @SerializedName("cityName")
    val cityName: String? = null,

    @SerializedName("scheduled")
    val scheduledTimestamp: Long? = null,

    @SerializedName("estimated")
    val estimatedTimestamp: Long? = null,

    @SerializedName("airportTimeOffset")
    val airportTimeOffset: Double? = null,

    @SerializedName("terminal")
    val terminal: String? = null,

    @SerializedName("gate")
    val gate: String? = null
)
