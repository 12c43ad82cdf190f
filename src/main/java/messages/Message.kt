/*
 * Immutable value holding one message's text, type, timestamp, url and optional flight id.
 */
package messages

import galsatia.pgs.com.galsatia.model.MessageType

data class Message (
        val text: String?,
        val type: MessageType?,
        val timestamp: Long,
        val url: String?,
        val flightId: Int?)
