/*
 * Holds one vouchers payload as Gson fills it from JSON. Each field is bound to a JSON key by its
 * annotation and has a private setter, so after parsing only the class itself can change it.
 * Equality, hash and text form are built by hand over all eight fields.
 */
package galsatia.pgs.com.galsatia.components.network.model.vouchers

import com.google.gson.annotations.SerializedName

import galsatia.pgs.com.galsatia.components.network.model.MenuButtonResponse
import galsatia.pgs.com.galsatia.components.network.model.common.ButtonResponse

class VouchersResponse {

    @SerializedName("id")
    var id: Long = 0
        private set
    @SerializedName("title")
    lateinit var title: String
        private set
    @SerializedName("description")
    lateinit var description: String
        private set
    @SerializedName("lastUpdate")
    var lastUpdate: Int = 0
        private set
    @SerializedName("backgroundImage")
    var backgroundImage: String? = null
        private set
    @SerializedName("video")
    var video: String? = null
        private set
    @SerializedName("menu")
    var menu: List<MenuButtonResponse>? = null
        private set
    @SerializedName("buttons")
    var buttons: List<ButtonResponse>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is VouchersResponse) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (lastUpdate != other.lastUpdate) return false
        if (backgroundImage != other.backgroundImage) return false
        if (video != other.video) return false
        if (menu != other.menu) return false
        if (buttons != other.buttons) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the Long hash of id, which mixes its upper and lower 32 bits, so id 1 gives
        // 1. Each later field multiplies the running result by 31 and adds its own hash, with null
        // fields adding 0.
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + lastUpdate
        result = 31 * result + (backgroundImage?.hashCode() ?: 0)
        result = 31 * result + (video?.hashCode() ?: 0)
        result = 31 * result + (menu?.hashCode() ?: 0)
        result = 31 * result + (buttons?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VouchersResponse(id=$id, title=$title, description=$description, lastUpdate=$lastUpdate, " +
                "backgroundImage=$backgroundImage, video=$video, menu=$menu, buttons=$buttons)"
    }

}
