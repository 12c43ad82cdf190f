/*
 * Gson decodes a directory entry into DirectoryResponse, mapping each JSON key named in
 * SerializedName onto its property.
 */
package galsatia.pgs.com.galsatia.components.network.model.directory

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.components.network.model.MenuButtonResponse
import galsatia.pgs.com.galsatia.components.network.model.common.ButtonResponse

/**
 * children holds more DirectoryResponse objects, so one response forms a tree that Gson decodes
 * recursively. An entry whose children list is empty is a leaf. backgroundImage and video may be
 * null.
 */
data class DirectoryResponse(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("lastUpdate") val lastUpdate: Int,
    @SerializedName("entryType") val entryType: String,
    @SerializedName("backgroundImage") val backgroundImage: String?,
    @SerializedName("video") val video: String?,
    @SerializedName("menu") val menu: List<MenuButtonResponse>,
    @SerializedName("buttons") val buttons: List<ButtonResponse>,
    @SerializedName("children") val children: List<DirectoryResponse>
)
