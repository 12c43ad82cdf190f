/*
 * Holds one button decoded by Gson. id and attachment may be null, and name is private, so code
 * outside the class gets no getter for it.
 */
package galsatia.pgs.com.galsatia.components.network.model.common

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.components.network.model.DetailsAttachmentJson

data class ButtonResponse(
    @SerializedName("id") val id: Long?,
    @SerializedName("name") private val name: String,
    @SerializedName("attachment") val attachment: DetailsAttachmentJson?,
    @SerializedName("lastUpdate") val lastUpdate: Long
)
