package app.itinerary4

import galsatia.pgs.com.galsatia.features.maps.model.Feature

/** Holds the features inside a section with its title. */
data class FeaturesSection(
  val title: String,
  val features: List<Feature>
)
