/*
 * Moshi model of a list of chat entries under the key messages.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessagesResponse(
    val messages: List<MessageResponse>
)
