/*
 * Room entity for a stored post notification.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import galsatia.pgs.com.galsatia.model.NotificationType

/**
 * With no tableName, Room names the table DbPostNotification; the id is not generated, so callers
 * must supply it.
 */
@Entity
data class DbPostNotification (
        @PrimaryKey
        val id: Long,
        @ColumnInfo
        val timestamp: Long,
        @ColumnInfo
        val type: NotificationType?,
        @ColumnInfo
        val content: String,
        @ColumnInfo
        val url: String?
)
