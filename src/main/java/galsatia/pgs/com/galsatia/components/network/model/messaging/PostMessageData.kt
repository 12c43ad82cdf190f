/*
 * Wraps a PostMessage under the key "message", with profile and notifications defaulting to null
 * when absent.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class PostMessageData(
        @Json(name = "message") val postMessage: PostMessage,
        val profile: Profile? = null,
        val notifications: List<PostNotification>? = null
)
