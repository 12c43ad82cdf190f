/*
 * Message body sent as "content", with "sent_at" defaulting to the current time as an ISO
 * date-time string when not given.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
data class PostMessage(
        @Json(name = "content") val text: String,
        @Json(name = "sent_at") val sentAt: String = DateTime().toDateTimeISO().toString()
)
