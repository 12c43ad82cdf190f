package galsatia.pgs.com.galsatia.components.network.model.nesting

import g8.c_2

/**
 * Every parameter has a default, so the class can be built with no arguments.
 */
data class FeatureResponse(
    @c_2(ID) var backendId: Long = 0L,
    @c_2(ICON_ID) var iconId: Long = 0L,
    @c_2(NAME) var name: String = "",
    @c_2(IS_FEATURED) var isFeatured: Boolean = false,
    @c_2(GROUP_NAME) var groupName: String = ""
) {
    /**
     * These strings are the keys passed to c_2 on the constructor parameters.
     */
    companion object {
        private const val ICON_ID = "iconId"
        private const val ID = "id"
        private const val GROUP_NAME = "groupName"
        private const val IS_FEATURED = "isFeatured"
        private const val NAME = "name"
    }
}
