/*
 * Immutable hotel details for an itinerary; every field is nullable and defaults to null, so any
 * subset can be built or changed through copy.
 */
package app.model.hotel

import galsatia.pgs.com.galsatia.features.maps.model.Feature

data class HotelInfo(
    val itineraryId: Long? = null,
    val logoImagePath: String? = null,
    val locationId: Int? = null,
    val intro: String? = null,
    val address: String? = null,
    val phoneNumber: String? = null,
    val email: String? = null,
    val website: String? = null,
    val facebookUrl: String? = null,
    val twitterUrl: String? = null,
    val instagramUrl: String? = null,
    val features: List<Feature>? = null,
    val nestedFullDescription: String? = null
)
