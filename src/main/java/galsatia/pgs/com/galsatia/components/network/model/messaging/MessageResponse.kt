/*
 * Moshi model of one chat entry. entry_id, received_at, type and message are required, while
 * notification_type and data default to null.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class MessageResponse(

    @Json(name = "entry_id")
    val backendId: String,

    @Json(name = "received_at")
    val receivedAt: String,

    val type: String,

    val message: String,

    @Json(name = "notification_type")
    val notificationType: String? = null,

    val data: MessageDataResponse? = null
)
