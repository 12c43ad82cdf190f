/*
 * Value describing one messaging thread; only its title can be reassigned after construction.
 */
package messages

import galsatia.pgs.com.galsatia.model.MessageType

data class MessagingThread (
        var title: String?,
        val text: String?,
        val itineraryId: Long,
        val type: MessageType?,
        val unreadCount: Int)
