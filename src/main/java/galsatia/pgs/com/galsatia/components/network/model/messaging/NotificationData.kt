package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonClass

/** Extra data of a notification sent with a chat message: the address it points to. */
@JsonClass(generateAdapter = true)
data class NotificationData(val url: String)
