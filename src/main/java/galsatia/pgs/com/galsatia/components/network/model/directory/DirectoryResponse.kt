package galsatia.pgs.com.galsatia.components.network.model.directory

import g8.c_2
import galsatia.pgs.com.galsatia.components.network.model.MenuButtonResponse
import galsatia.pgs.com.galsatia.components.network.model.common.ButtonResponse

/**
 * children nests this same type, so directories form a tree of any depth; an entry whose children
 * list is empty has no sub-entries.
 */
data class DirectoryResponse(
    @c_2("id") val id: Long,
    @c_2("title") val title: String,
    @c_2("description") val description: String,
    @c_2("lastUpdate") val lastUpdate: Int,
    @c_2("entryType") val entryType: String,
    @c_2("backgroundImage") val backgroundImage: String?,
    @c_2("video") val video: String?,
    @c_2("menu") val menu: List<MenuButtonResponse>,
    @c_2("buttons") val buttons: List<ButtonResponse>,
    @c_2("children") val children: List<DirectoryResponse>
)
