/*
 * Reports an itinerary refresh result, and the extra getters alias refCode, errorCode and success.
 */
package app.events

data class ItineraryRefreshEvent(val refCode: String, val itineraryId: Long?, val success: Boolean, val errorCode: Int? = null) {
    val refNumber get() = refCode; val statusCode get() = errorCode; val isSuccess get() = success
}
