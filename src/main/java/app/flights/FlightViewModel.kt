package app.flights

import androidx.lifecycle.ViewModel
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight

class FlightViewModel: ViewModel() {
    /**
     * Stays null until a flight is assigned, so readers must handle the unset case.
     */
    var flight: Flight? = null
}
