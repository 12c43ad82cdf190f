@file:JvmName("MessagesResponseKt")

package galsatia.pgs.com.galsatia.components.network.model.messaging

import app.entity.DbMessage

import org.joda.time.DateTime

import galsatia.pgs.com.galsatia.model.MessageType

/**
 * The result carries its backendId, so it counts as already on the server; receivedAt must parse as an ISO date-time or the
 * DateTime constructor throws.
 */
fun MessageResponse.toChatMessage(itineraryId: Long): DbMessage = DbMessage(
    backendId = this.backendId,
    itineraryId = itineraryId,
    text = this.message,
    type = parseMessageType(this.type),
    timestamp = DateTime(this.receivedAt).millis
)

/**
 * Unrecognized or null values map to null rather than throwing.
 */
fun parseMessageType(value: String?): MessageType? = when (value) {
    MessageType.SENT.value -> MessageType.SENT
    MessageType.RECEIVED.value -> MessageType.RECEIVED
    MessageType.NOTIFICATION.value -> MessageType.NOTIFICATION
    else -> null
}
