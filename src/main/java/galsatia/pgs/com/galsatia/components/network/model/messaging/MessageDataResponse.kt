/*
 * Optional payload of a MessageResponse, holding a single nullable url read by Moshi.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageDataResponse(
    val url: String?
)
