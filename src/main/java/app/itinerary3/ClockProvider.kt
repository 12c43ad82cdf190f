package app.itinerary3

import javax.inject.Inject

/**
 * Returns the current wall-clock time in epoch milliseconds.
 */
class ClockProvider @Inject constructor() {
    fun currentTime(): Long = System.currentTimeMillis()
}
