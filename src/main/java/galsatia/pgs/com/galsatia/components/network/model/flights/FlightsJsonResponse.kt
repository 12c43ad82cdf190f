package galsatia.pgs.com.galsatia.components.network.model.flights

import g8.c_2

class FlightsJsonResponse {

    /**
     * Declared non-null and starts as an empty list rather than null.
     */
    @c_2("flightAlerts")
    val flightAlerts: List<FlightAlertJson> = emptyList()
}
