package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

/**
 * Body of the passcode request and of the download confirmation. Dates are dd-MM-yyyy text; a
 * missing date is null.
 */
data class FormRequest(
    @SerializedName("name") val name: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("startDate") val startDate: String?,
    @SerializedName("endDate") val endDate: String?,
    @SerializedName("operatorCode") val operatorCode: String?
)

/** The booking details as they were before the change; referenceCode is the part after the first "-". */
data class OldDetailsRequest(
    @SerializedName("referenceCode") val referenceCode: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("startDate") val startDate: String?,
    @SerializedName("endDate") val endDate: String?
)

/** The booking details the user asks for. */
data class NewDetailsRequest(
    @SerializedName("name") val name: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("startDate") val startDate: String?,
    @SerializedName("endDate") val endDate: String?
)

/** Body of itineraries/{ref}/new_details. */
data class FormDetailsChangesRequest(
    @SerializedName("oldDetails") val oldDetails: OldDetailsRequest,
    @SerializedName("newDetails") val newDetails: NewDetailsRequest,
    @SerializedName("operatorCode") val operatorCode: String?
)

/** Answer of itineraries/operator_type/{operatorCode}: a null operatorId means a tour-only operator. */
data class OperatorTypeResponse(
    @SerializedName("operatorId") val operatorId: Long? = null,
    @SerializedName("operatorName") val operatorName: String? = null,
    @SerializedName("defaultPasscode") val defaultPasscode: String? = null,
    @SerializedName("autoLogin") val autoLogin: Boolean? = null
)

/**
 * Answer of itineraries/{ref}/size: the total size in bytes of the trip's downloadable attachments.
 * The server may send its own limit or decide itself with "exceedsLimit".
 */
data class AttachmentSizeResponse(
    @SerializedName("size") val size: Long = 0,
    @SerializedName("limit") val limit: Long? = null,
    @SerializedName("exceedsLimit") val exceedsLimit: Boolean? = null
) {
    /** True when the attachments are too big to download all of them at login. */
    fun exceedsSizeLimit(isStay: Boolean): Boolean =
        exceedsLimit ?: (size > (limit ?: if (isStay) STAY_SIZE_LIMIT else TOUR_SIZE_LIMIT))

    companion object {
        const val TOUR_SIZE_LIMIT = 200L * 1024 * 1024
        const val STAY_SIZE_LIMIT = 100L * 1024 * 1024
    }
}

/**
 * A traveller of the trip. Read from the itinerary (name, recipient, form) and sent back, inside a
 * [ClientHolder], to set the traveller's friendly name.
 */
data class ClientResponse(
    @SerializedName("name") val name: String? = null,
    @SerializedName("friendlyName") val friendlyName: String? = null,
    @SerializedName("recipient") val recipient: Boolean = false,
    @SerializedName("form") val form: Boolean = false
)

/** Body of PUT itineraries/{ref}/clients. */
data class ClientHolder(@SerializedName("client") val client: ClientResponse)
