@file:JvmName("MessagesResponseKt")

package galsatia.pgs.com.galsatia.components.network.model.messaging

import app.entity.DbMessage

import org.joda.time.DateTime

import galsatia.pgs.com.galsatia.model.MessageType

/**
 * The result is marked as already uploaded; receivedAt must parse as an ISO date-time or the
 * DateTime constructor throws.
 */
fun MessageResponse.toChatMessage(itineraryId: Long): DbMessage = DbMessage(
    backendId = this.backendId,
    itineraryId = itineraryId,
    text = this.message,
    type = parseMessageType(this.type),
    sentAt = DateTime(this.receivedAt).millis,
    uploaded = true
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
