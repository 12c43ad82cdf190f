/*
 * Room entity for a scheduled notification in table notification; computeTimestamp reads its
 * showAt, deliveryAt and relativeTo fields, and the var fields can be updated in place.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.RelativeTo

/**
 * An id of 0 lets Room assign the key, and notifiedAt defaults to -1. With relativeTo START or
 * END, showAt is a day offset and deliveryAt is seconds into that day; with ABSOLUTE, deliveryAt
 * is epoch seconds.
 */
@Entity(tableName = "notification")
data class Notification(
        @PrimaryKey(autoGenerate = true)
        val id: Long = 0L,
        @ColumnInfo
        var backendId: Long? = null,
        @ColumnInfo
        var content: String,
        @ColumnInfo
        val url: String? = null,
        @ColumnInfo
        val type: NotificationType,
        @ColumnInfo
        var notifiedAt: Long = -1L,
        @ColumnInfo
        var isRead: Boolean = false,
        @ColumnInfo
        var isShowed: Boolean = false,
        @ColumnInfo
        var itinerary: Long? = null,
        @ColumnInfo
        var inspiration: Long? = null,
        @ColumnInfo
        var locationOfDay: Int? = null,
        @ColumnInfo
        val latitude: Double? = null,
        @ColumnInfo
        val longitude: Double? = null,
        @ColumnInfo
        val fromDay: Long? = null,
        @ColumnInfo
        val toDay: Long? = null,
        @ColumnInfo
        val locationName: String? = null,
        @ColumnInfo
        var showAt: Long? = null,
        @ColumnInfo
        var deliveryAt: Long? = null,
        @ColumnInfo
        val relativeTo: RelativeTo? = null,
        @ColumnInfo
        var createdAt: Long? = null,
        @ColumnInfo
        val flightId: Int? = null
)
