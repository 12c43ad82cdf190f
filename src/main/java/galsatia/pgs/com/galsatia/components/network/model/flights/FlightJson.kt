/*
 * Gson model for one flight: its identity, status, airline, map data, and departure and arrival
 * points.
 */
package galsatia.pgs.com.galsatia.components.network.model.flights

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable and default to null, so a missing JSON key leaves that field null. The
 * property dailyId reads the key briefId. The type Map is this package's own class, not
 * kotlin.collections.Map.
 */
data class FlightJson(

    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("lastUpdate")
    val lastUpdate: Long? = null,

    @SerializedName("referenceNumber")
    val referenceNumber: String? = null,

    @SerializedName("airlineCode")
    val airlineCode: String? = null,

    @SerializedName("flightNumber")
    val flightNumber: String? = null,

    @SerializedName("airlineName")
    val airlineName: String? = null,

    @SerializedName("map")
    val map: Map? = null,

    @SerializedName("departure")
    val departure: FlightPoint? = null,

    @SerializedName("arrival")
    val arrival: FlightPoint? = null,

    @SerializedName("briefId")
    val dailyId: Long? = null
)
