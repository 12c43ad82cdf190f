package galsatia.pgs.com.galsatia.components.network.model.activities

import g8.c_2
import galsatia.pgs.com.galsatia.components.network.model.MenuButtonResponse
import galsatia.pgs.com.galsatia.components.network.model.common.ButtonResponse

/**
 * Only backgroundImage and video may be null; menu, buttons and weekdaysRestriction are non-null
 * lists, and lastUpdate is Int here.
 */
data class DailyActivitiesResponse(
    @c_2("id") val id: Long,
    @c_2("title") val title: String,
    @c_2("description") val description: String,
    @c_2("lastUpdate") val lastUpdate: Int,
    @c_2("backgroundImage") val backgroundImage: String?,
    @c_2("video") val video: String?,
    @c_2("menu") val menu: List<MenuButtonResponse>,
    @c_2("buttons") val buttons: List<ButtonResponse>,
    @c_2("weekdaysRestriction") val weekdaysRestriction: List<String>
)
