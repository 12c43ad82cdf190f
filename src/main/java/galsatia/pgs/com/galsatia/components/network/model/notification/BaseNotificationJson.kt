package galsatia.pgs.com.galsatia.components.network.model.notification

import g8.c_2

/**
 * The id, content and url fields are shared by the GPS and timed notification classes.
 */
open class BaseNotificationJson {

    @c_2("id") var id: Long = 0L

    @c_2("content") var content: String? = null

    @c_2("url") var url: String? = null

    override fun toString(): String {
        return "BaseNotificationJson{" +
            "id='" + id + '\'' +
            ", content='" + content + '\'' +
            ", url='" + url + '\'' +
            '}'
    }
}
