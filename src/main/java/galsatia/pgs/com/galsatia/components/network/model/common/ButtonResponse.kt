package galsatia.pgs.com.galsatia.components.network.model.common

import g8.c_2
import galsatia.pgs.com.galsatia.components.network.model.DetailsAttachmentJson

/**
 * id and attachment may be null; name is private to this class.
 */
data class ButtonResponse(
    @c_2("id") val id: Long?,
    @c_2("name") private val name: String,
    @c_2("attachment") val attachment: DetailsAttachmentJson?,
    @c_2("lastUpdate") val lastUpdate: Long
)
