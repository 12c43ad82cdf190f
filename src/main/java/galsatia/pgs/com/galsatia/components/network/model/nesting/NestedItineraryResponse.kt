/*
 * Holds a nested itinerary as Gson decodes it, with keys taken from companion constants or from
 * string literals in the annotations and a default on every property. Required strings fall back
 * to empty, the other fields to null or false, so callers can tell an absent description or time
 * zone from an empty one.
 */
package galsatia.pgs.com.galsatia.components.network.model.nesting

import com.google.gson.annotations.SerializedName

/**
 * The "galsatiaId" key fills nestedItineraryId. A null displayBookNow stays distinct from false.
 */
data class NestedItineraryResponse(
    @SerializedName(GALSATIA_ID) var nestedItineraryId: Long = 0L,
    @SerializedName(OPERATOR_CODE) var operatorCode: String = "",
    @SerializedName(REFERENCE_CODE) var referenceCode: String = "",
    @SerializedName(SHORT_DESCRIPTION) var shortDescription: String? = null,
    @SerializedName(LONG_DESCRIPTION) var longDescription: String? = null,
    @SerializedName(DISPLAY_BOOK_NOW) var displayBookNow: Boolean? = null,
    @SerializedName("timeZoneId") var timeZoneId: String? = null,
    @SerializedName("defaultLang") var defaultLang: String? = null,
    @SerializedName("withMoments") var withMoments: Boolean = false,
    @SerializedName("briefPdfLinkId") var briefPdfLinkId: Long? = null
) {
    /** The operator part of the nested trip's reference ("<operator>-<referenceCode>"). */
    val operatorName: String get() = operatorCode

    /**
     * Only six keys are constants here; timeZoneId, defaultLang, withMoments and briefPdfLinkId
     * are written inline, so renaming a key means checking both places.
     */
    companion object {
        private const val DISPLAY_BOOK_NOW = "displayBookNow"
        private const val LONG_DESCRIPTION = "longDescription"
        private const val OPERATOR_CODE = "operatorCode"
        private const val SHORT_DESCRIPTION = "shortDescription"
        private const val GALSATIA_ID = "galsatiaId"
        private const val REFERENCE_CODE = "referenceCode"
    }
}
