/*
 * Builds DbOperatorInfo entities from an OperatorInfoResponse for an itinerary, copying every
 * response field.
 */
package app.itinerary.data

import app.entity.DbOperatorInfo
import galsatia.pgs.com.galsatia.components.network.model.OperatorInfoResponse

fun OperatorInfoResponse.toEntity(
        itineraryId: Long
) = DbOperatorInfo(
        itineraryId = itineraryId,
        intro = intro,
        name = name,
        address = address,
        phoneNumber = phoneNumber,
        email = email,
        website = website,
        facebookUrl = facebookUrl,
        twitterUrl = twitterUrl,
        instagramUrl = instagramUrl
)

/**
 * The arguments are positional and must follow DbOperatorInfo's constructor order. Unlike
 * toEntity, which leaves id to its default, this keeps the stored id so that update hits that row.
 */
fun OperatorInfoResponse.toEntityWithId(
        itineraryId: Long,
        id: Long
) = DbOperatorInfo(
        id,
        itineraryId,
        intro,
        name,
        address,
        phoneNumber,
        email,
        website,
        facebookUrl,
        twitterUrl,
        instagramUrl
)
