package settingsdata

import app.itinerarydata.ItineraryData

/**
 * What the settings screen shows: the notifications/recommendations switch state and the current
 * itinerary's data (client name card, edit cards). itineraryData is null when no itinerary is
 * loaded.
 */
data class SettingsData(
    val switchChecked: Boolean,
    val itineraryData: ItineraryData?
) {
    val itineraryDetails: ItineraryData? get() = itineraryData
}
