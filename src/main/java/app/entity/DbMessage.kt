/*
 * Room entity for a message stored in table message, tied to an itinerary through itineraryId and
 * optionally to a notification through notificationId.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import galsatia.pgs.com.galsatia.model.MessageType

/**
 * An id of 0 lets Room generate the key on insert, and isRead starts as false.
 */
@Entity(tableName = "message")
data class DbMessage(
        @PrimaryKey(autoGenerate = true)
        val id: Long = 0,
        @ColumnInfo
        val backendId: String? = null,
        @ColumnInfo
        val itineraryId: Long,
        @ColumnInfo
        val notificationId: Long? = null,
        @ColumnInfo
        val text: String?,
        @ColumnInfo
        val type: MessageType?,
        @ColumnInfo
        val timestamp: Long,
        @ColumnInfo
        val isRead: Boolean = false
)
