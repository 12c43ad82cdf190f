/*
 * Models one feature entry decoded by Gson, each JSON key taken from a private constant in the
 * companion object; every property has a default, so a key missing from the JSON leaves that
 * default.
 */
package galsatia.pgs.com.galsatia.components.network.model.nesting

import com.google.gson.annotations.SerializedName

data class FeatureResponse(
    @SerializedName(ID) var backendId: Long = 0L,
    @SerializedName(ICON_ID) var iconId: Long = 0L,
    @SerializedName(NAME) var name: String = "",
    @SerializedName(IS_FEATURED) var isFeatured: Boolean = false,
    @SerializedName(GROUP_NAME) var groupName: String = ""
) {
    /**
     * These strings are the keys passed to SerializedName on the constructor parameters.
     */
    companion object {
        private const val ICON_ID = "iconId"
        /**
         * The JSON key "id" fills backendId, not a property named id.
         */
        private const val ID = "id"
        private const val GROUP_NAME = "groupName"
        private const val IS_FEATURED = "isFeatured"
        private const val NAME = "name"
    }
}
