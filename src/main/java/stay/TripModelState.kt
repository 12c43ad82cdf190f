package stay

/**
 * Passcode and stay-time state of a "stay" itinerary shown on the home screen: whether the stay
 * needs a passcode, whether one can be requested, whether it was entered, and the stay's start
 * and end (millis, null when unknown).
 */
data class TripModelState(
    val passcodeRequired: Boolean,
    val passcodeAvailable: Boolean,
    val passcodeEntered: Boolean,
    val startTime: Long? = null,
    val endTime: Long? = null
)
