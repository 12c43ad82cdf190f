package app.itinerarydata

import app.booking.Booking
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.Itinerary
import stay.TripModelState

/**
 * What the home screen shows of one itinerary: the itinerary, its parent (nested trips), its days,
 * the guest's booking (stays), the nesting settings, the passcode state of a stay, the details the
 * guest may still edit in the settings, and whether it has GPS-triggered notifications.
 */
data class ItineraryData(
    val itinerary: Itinerary,
    val parent: Itinerary? = null,
    val dailies: List<Daily> = emptyList(),
    val booking: Booking? = null,
    val nestedItinerary: NestedItineraryInfo? = null,
    val stayState: TripModelState? = null,
    val editOptions: EditOptions? = null,
    val hasAnyGpsNotifications: Boolean = false
)

/**
 * How a nested itinerary is shown inside its parent. destinationEnabled null: not configured.
 */
data class NestedItineraryInfo(
    val parentItineraryId: Long,
    val locationId: Long,
    val destinationEnabled: Boolean? = null
)

/**
 * Details of a stay the guest may edit in the settings: the passcode (when the stay requires
 * one) and the stay dates.
 */
data class EditOptions(
    val requiresPasscode: Boolean,
    val hasPasscode: Boolean,
    val startDate: Long?,
    val endDate: Long?
)
