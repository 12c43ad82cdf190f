/*
 * Base for notification JSON types, holding the id, content and url fields that Gson fills for the
 * GPS and timed subclasses.
 */
package galsatia.pgs.com.galsatia.components.network.model.notification

import com.google.gson.annotations.SerializedName

open class BaseNotificationJson {

    @SerializedName("id") var id: Long = 0L

    @SerializedName("content") var content: String? = null

    @SerializedName("url") var url: String? = null

    override fun toString(): String {
        return "BaseNotificationJson{" +
            "id='" + id + '\'' +
            ", content='" + content + '\'' +
            ", url='" + url + '\'' +
            '}'
    }
}
