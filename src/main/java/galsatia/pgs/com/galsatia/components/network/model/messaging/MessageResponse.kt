package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonClass
import k9.a_2

/**
 * Only notificationType and data have defaults; the other four must be present and non-null.
 */
@JsonClass(generateAdapter = true)
data class MessageResponse(

    @a_2(name = "entry_id")
    val backendId: String,

    @a_2(name = "received_at")
    val receivedAt: String,

    val type: String,

    val message: String,

    @a_2(name = "notification_type")
    val notificationType: String? = null,

    val data: MessageDataResponse? = null
)
