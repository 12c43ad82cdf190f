/*
 * Holds the "received" time as a Long, the "message_entry_id" string and an optional
 * "notification_entry_ids" list; only the list may be null.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class PostMessageResponse(
        @Json(name = "received") val timestamp: Long,
        @Json(name = "message_entry_id") val id: String,
        @Json(name = "notification_entry_ids") val notificationIds: List<String>?
)
