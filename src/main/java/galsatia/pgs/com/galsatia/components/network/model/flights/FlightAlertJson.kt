package galsatia.pgs.com.galsatia.components.network.model.flights

import g8.c_2

class FlightAlertJson {

    @c_2("id")
    private var id: Int? = null

    /**
     * Declared non-null and starts as an empty list rather than null.
     */
    @c_2("flights")
    val flights: List<FlightJson> = emptyList()
}
