package galsatia.com.galsatia.components.database.dao

import app.entity.DbMessage
import messages.Message
import messages.MessagingThread
import r9.a_2
import r9.f_2
import r9.t_2
import galsatia.pgs.com.galsatia.model.MessageType

interface MessageDao {

    fun insertMessage(dbMessage: DbMessage) : Long

    fun deleteMessage(id: Long) : a_2

    fun deleteMessagesForItinerary(itineraryId: Long) : a_2

    fun clearSentMessages(itineraryId: Long) : a_2

    fun observeUnreadTotal(): f_2<Int>

    fun observeUnreadCount(itineraryId: Long): f_2<Int>

    fun insertMessageAsync(dbMessage: DbMessage): a_2

    fun getMessagesForItinerary(itineraryId: Long): List<DbMessage>

    fun markMessagesRead(itineraryId: Long)

    fun countUnreadMessages(): t_2<Int>

    fun observeConversations(): f_2<List<MessagingThread>>

    /**
     * Each pair is (local id, backend id) and is applied in list order. If a local id appears
     * twice, the later pair's backend id is the one left.
     */
    fun updateBackendIds(ids: List<Pair<Long, String>>): a_2 =
            a_2.n {
                for (id in ids) {
                    setBackendId(id.first, id.second)
                }
            }


    fun setBackendId(id: Long, backendId: String)

    /**
     * The message is stored as SENT and already read, so the sender's own message is never stored
     * as unread.
     */
    fun sendMessage(backendId: String, itineraryId: Long, text: String, timestamp: Long): a_2
            = insertMessageAsync(DbMessage(backendId = backendId, itineraryId = itineraryId, text = text, type = MessageType.SENT, timestamp = timestamp, isRead = true))

    fun observeLatestMessage(itineraryId: Long): t_2<DbMessage>

    fun observeMessageSummaries(itineraryId: Long): f_2<List<Message>>

    fun deleteMessageList(messages: List<DbMessage>)


    fun createMissingMessages(itineraryId: Long, messages: List<DbMessage>): t_2<Unit> {
        return t_2.p {
            // Existing rows are loaded once and matched by backendId, so each incoming message is
            // checked against every stored one.
            val existing = getMessagesForItinerary(itineraryId)

            // Only messages that are not notifications and not stored yet
            val missingMessages = messages
                    .filter { it.type != MessageType.NOTIFICATION }
                    .filter { message -> !existing.any { it.backendId == message.backendId } }
            deleteMessageList(missingMessages)
        }
    }
}
