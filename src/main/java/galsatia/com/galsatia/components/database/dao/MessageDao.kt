/*
 * Declares the storage contract for chat messages and conversations per itinerary, with default
 * methods built on the abstract ones. The defaults map backend ids onto stored rows, write sent
 * messages as already read, and insert only those received messages that are not stored yet. Each
 * default that returns an RxJava type does its work when that type is subscribed.
 */
package galsatia.com.galsatia.components.database.dao

import app.entity.DbMessage
import messages.Message
import messages.MessagingThread
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.model.MessageType

interface MessageDao {

    fun insertMessage(dbMessage: DbMessage) : Long

    fun deleteMessage(id: Long) : Completable

    fun deleteMessagesForItinerary(itineraryId: Long) : Completable

    fun clearSentMessages(itineraryId: Long) : Completable

    fun observeUnreadTotal(): Flowable<Int>

    fun observeUnreadCount(itineraryId: Long): Flowable<Int>

    fun replaceMessage(dbMessage: DbMessage): Completable

    fun getMessagesForItinerary(itineraryId: Long): List<DbMessage>

    fun markMessagesRead(itineraryId: Long)

    fun getMessageCount(): Single<Int>

    fun observeConversations(): Flowable<List<MessagingThread>>

    fun updateBackendIds(ids: List<Pair<Long, String>>): Completable =
            Completable.fromCallable {
                // Pairs are applied in list order, with first taken as the local id and second as
                // the backend id.
                for (id in ids) {
                    setBackendId(id.first, id.second)
                }
            }


    fun setBackendId(id: Long, backendId: String)

    fun sendMessage(backendId: String, itineraryId: Long, text: String, timestamp: Long): Completable
            = replaceMessage(DbMessage(backendId = backendId, itineraryId = itineraryId, text = text, type = MessageType.SENT, timestamp = timestamp, isRead = true))

    fun observeLatestMessage(itineraryId: Long): Single<DbMessage>

    fun observeMessageSummaries(itineraryId: Long): Flowable<List<Message>>

    fun insertMessageList(messages: List<DbMessage>)


    fun createMissingMessages(itineraryId: Long, messages: List<DbMessage>): Single<Unit> {
        return Single.fromCallable {
            val existing = getMessagesForItinerary(itineraryId)

            // Only messages that are not notifications and not stored yet
            val missingMessages = messages
                    .filter { it.type != MessageType.NOTIFICATION }
                    .filter { message -> !existing.any { it.backendId == message.backendId } }
            // The existing-id check does not look for duplicates inside messages itself, so two
            // new entries with the same backendId are both inserted.
            insertMessageList(missingMessages)
        }
    }

    /**
     * Blocks the calling thread until the deletion completes, rethrowing its error.
     */
    fun deleteForItinerary(itineraryId: Long) = deleteMessagesForItinerary(itineraryId).blockingAwait()
    fun clearById(id: Long): Completable = deleteMessage(id)
}
