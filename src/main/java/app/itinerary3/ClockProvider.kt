package app.itinerary3

import time.TimeSource

/**
 * Returns whatever TimeSource.now() yields, in TimeSource's own units.
 */
class ClockProvider {
    fun currentTime(): Long = TimeSource.now()
}
