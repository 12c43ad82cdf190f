/*
 * Describes one daily-activities screen as Gson reads it from JSON. Each property takes the value
 * under the key named in its SerializedName. The menu and buttons arrays become lists of
 * MenuButtonResponse and ButtonResponse.
 */
package galsatia.pgs.com.galsatia.components.network.model.activities

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.components.network.model.MenuButtonResponse
import galsatia.pgs.com.galsatia.components.network.model.common.ButtonResponse

/**
 * Only backgroundImage and video may be null.
 */
data class DailyActivitiesResponse(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("lastUpdate") val lastUpdate: Int,
    @SerializedName("backgroundImage") val backgroundImage: String?,
    @SerializedName("video") val video: String?,
    @SerializedName("menu") val menu: List<MenuButtonResponse>,
    @SerializedName("buttons") val buttons: List<ButtonResponse>,
    @SerializedName("weekdaysRestriction") val weekdaysRestriction: List<String>
)
