package app.flights

import androidx.lifecycle.ViewModel
import javax.inject.Inject
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight

/**
 * Holds a flight that callers assign, and it stays null until set.
 */
class FlightViewModel @Inject constructor(): ViewModel() {
    var flight: Flight? = null
}
