/*
 * Gson model for one flight alert: an alert id and its list of flights.
 */
package galsatia.pgs.com.galsatia.components.network.model.flights

import com.google.gson.annotations.SerializedName

class FlightAlertJson {

    @SerializedName("id")
    private var id: Int? = null

    @SerializedName("flights")
    val flights: List<FlightJson> = emptyList()
}
