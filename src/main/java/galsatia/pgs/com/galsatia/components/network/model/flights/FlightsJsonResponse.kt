/*
 * Top-level Gson response: a list of flight alerts, each holding its flights.
 */
package galsatia.pgs.com.galsatia.components.network.model.flights

import com.google.gson.annotations.SerializedName

class FlightsJsonResponse {

    @SerializedName("flightAlerts")
    val flightAlerts: List<FlightAlertJson> = emptyList()
}
