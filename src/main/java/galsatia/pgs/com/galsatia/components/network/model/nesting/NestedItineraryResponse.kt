package galsatia.pgs.com.galsatia.components.network.model.nesting

import g8.c_2

/**
 * The "galsatiaId" key fills nestedItineraryId. A null displayBookNow stays distinct from false.
 */
data class NestedItineraryResponse(
    @c_2(GALSATIA_ID) var nestedItineraryId: Long = 0L,
    @c_2(OPERATOR_CODE) var operatorCode: String = "",
    @c_2(REFERENCE_CODE) var referenceCode: String = "",
    @c_2(SHORT_DESCRIPTION) var shortDescription: String? = null,
    @c_2(LONG_DESCRIPTION) var longDescription: String? = null,
    @c_2(DISPLAY_BOOK_NOW) var displayBookNow: Boolean? = null
) {
    companion object {
        private const val DISPLAY_BOOK_NOW = "displayBookNow"
        private const val LONG_DESCRIPTION = "longDescription"
        private const val OPERATOR_CODE = "operatorCode"
        private const val SHORT_DESCRIPTION = "shortDescription"
        private const val GALSATIA_ID = "galsatiaId"
        private const val REFERENCE_CODE = "referenceCode"
    }
}
