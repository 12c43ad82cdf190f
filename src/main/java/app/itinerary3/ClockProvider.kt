package app.itinerary3

import javax.inject.Inject

/**
 * Returns whatever TimeSource.now() yields, in TimeSource's own units.
 */
class ClockProvider @Inject constructor() {
    fun currentTime(): Long = TimeSource.now()
}

/** Wall-clock time in epoch milliseconds. */
private object TimeSource { fun now(): Long = System.currentTimeMillis() }
