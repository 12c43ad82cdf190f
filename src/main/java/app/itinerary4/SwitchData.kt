package app.itinerary4

import android.app.ActivityOptions

/** Describes the itinerary to switch to. */
data class SwitchData(
  val itineraryId: Long,
  val refCode: String,
  val isInspiration: Boolean,
  val didAutoOpen: Boolean = true,
  val activityOptions: ActivityOptions? = null
)
