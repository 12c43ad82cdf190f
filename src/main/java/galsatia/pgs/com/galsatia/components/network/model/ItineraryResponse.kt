/*
 * Holds an itinerary payload that Gson fills from JSON and turns its nested response lists into
 * the app's model objects. Several JSON lists are private and nullable, and are read only through
 * computed getters that map them to Document, MenuButton, Client, ScreenLabel or PointOfInterests.
 * When a list is absent, its getter returns an empty list. None of these getters cache anything,
 * so every read maps the whole list again and returns new objects. Because of that, a caller that
 * needs the same instances twice should keep the first result.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.components.network.model.activities.DailyActivitiesResponse
import galsatia.pgs.com.galsatia.components.network.model.directory.DirectoryResponse
import galsatia.pgs.com.galsatia.components.network.model.flights.FlightAlertJson
import galsatia.pgs.com.galsatia.components.network.model.inspiration.InspirationResponse
import galsatia.pgs.com.galsatia.components.network.model.nesting.FeatureResponse
import galsatia.pgs.com.galsatia.components.network.model.notification.NotificationsResponse
import galsatia.pgs.com.galsatia.components.network.model.vouchers.VouchersResponse
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.model.ScreenLabel
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.model.location.PointOfInterests

/**
 * List fields that are not nullable default to an empty list and the Boolean flags default to
 * false. dailyActivitiesDays defaults to 7 and dndCutOffTime defaults to an empty string, so code
 * reading them never has to check for null.
 */
data class ItineraryResponse(
    @SerializedName("id") val id: Long? = null,
    val type: String? = null,
    @SerializedName("operatorCode") val operatorCode: String? = null,
    @SerializedName("referenceCode") val referenceCode: String? = null,
    @SerializedName("passcode") val passcode: String? = null,
    @SerializedName("operatorLogo") val operatorLogo: String? = null,
    @SerializedName("operatorLogoLastUpdate") val operatorLogoLastUpdate: Long? = null,
    @SerializedName("destination") val destination: String? = null,
    @SerializedName("travelerName") val travelerName: String? = null,
    @SerializedName("departureDate") val departureDate: Long? = null,
    @SerializedName("returnDate") val returnDate: Long? = null,
    @SerializedName("timeZone") val timeZone: String? = null,
    val homeScreenDescription: String? = null,
    @SerializedName("photo") val photo: String? = null,
    @SerializedName("photoLastUpdate") val photoLastUpdate: Long? = null,
    @SerializedName("holidayType") val holidayType: String? = null,
    @SerializedName("hideDays") val isHideDays: Boolean = false,
    @SerializedName("overviewLabel") val overviewLabel: String? = null,
    @SerializedName("myJournalLabel") val myJournalLabel: String? = null,
    @SerializedName("operatorUserFeatureSbi") val isOperatorUserFeatureSbi: Boolean = false,
    @SerializedName("leadName") val leadName: String? = null,
    @SerializedName("leadSurname") val leadSurname: String? = null,
    @SerializedName("locations") val locationsResponse: List<LocationResponse> = listOf(),
    @SerializedName("travelDocumentsLabel") val travelDocumentsLabel: String? = null,
    @SerializedName("travelDocuments") private val travelDocumentsJson: List<DocumentResponse>? = null,
    @SerializedName("destinationDocumentsLabel") val destinationDocumentsLabel: String? = null,
    @SerializedName("destinationDocuments") private val destinationDocumentsJson: List<DocumentResponse>? = null,
    @SerializedName("menu") private val menuJson: List<MenuButtonResponse>? = null,
    @SerializedName("pois") private val pointsOfInterests: List<POIResponse>? = null,
    @SerializedName("brief") val dailies: List<DailyResponse> = listOf(),
    @SerializedName("clients") private val clientsJson: List<ClientResponse>? = null,
    @SerializedName("flightAlerts") val flightAlerts: List<FlightAlertJson> = listOf(),
    @SerializedName("notifications") val notifications: NotificationsResponse? = null,
    @SerializedName("operatorUserFeatureNotifications") val isOperatorUserFeatureNotifications: Boolean = false,
    @SerializedName("overlay") val inspirationResponse: InspirationResponse? = null,
    @SerializedName("overlayEnabled") val isAutoopeningEnabled: Boolean = false,
    @SerializedName("inspirationsLabel") val inspirationsLabel: String? = null,
    @SerializedName("screenLabels") private val screenLabelsJson: List<ScreenLabelResponse>? = null,
    @SerializedName("directories") val directories: List<DirectoryResponse> = listOf(),
    @SerializedName("operatorInfo") val operatorInfo: OperatorInfoResponse? = null,
    @SerializedName("vouchers") val vouchers: List<VouchersResponse> = listOf(),
    @SerializedName("dailyActivitiesDays") val dailyActivitiesDays: Int = 7,
    @SerializedName("dailyActivities") val dailyActivities: List<DailyActivitiesResponse> = listOf(),
    @SerializedName("dndCutOffTime") val dndCutOffTime: String = "",
    @SerializedName("features") val features: List<FeatureResponse> = listOf(),
    @SerializedName("requirePersonalDetails") val requirePersonalDetails: Boolean = false,
    @SerializedName("longDescription") val longDescription: String? = null,
    @SerializedName("shortDescription") val shortDescription: String? = null,
    @SerializedName("meta") val meta: MetaResponse? = null,
    @SerializedName("temperatureScale") val temperatureScale: String? = null,
    @SerializedName("updatedAt") val updatedAt: Long? = null,
    @SerializedName("subtitle") val subtitle: String? = null
) {
    // The names the sync code reads: the mapped lists and the other names of the same values.
    val travelDocuments: List<Document> get() = travelDocumentsList
    // Like travelDocuments, this forwards to a mapping getter, so each read builds fresh Document
    // objects rather than returning stored ones.
    val destinationDocuments: List<Document> get() = destinationDocumentsList
    val menu: List<MenuButton> get() = menuButtons
    val clients: List<Client> get() = clientsList
    val screenLabels: List<ScreenLabel> get() = screenLabelsList
    val pois: List<PointOfInterests> get() = pointsOfInterestsList
    val locations: List<LocationResponse> get() = locationsResponse
    // refCode is exactly fullCode, so it follows the passcode-before-referenceCode choice made
    // there.
    val refCode: String get() = fullCode
    val startDate: Long? get() = departureDate
    val endDate: Long? get() = returnDate
    val backgroundUrl: String? get() = photo
    val backgroundLastUpdate: Long? get() = photoLastUpdate
    val inspiration: InspirationResponse? get() = inspirationResponse
    // This is true whenever the "overlay" object was present in the JSON, whatever its contents.
    // It does not check isAutoopeningEnabled.
    val hasInspiration: Boolean get() = inspirationResponse != null
    // This uses the same photo field as backgroundUrl, so the inspiration image and the background
    // are always the same URL.
    val inspirationImage: String? get() = photo
    val isRequirePersonalDetails: Boolean get() = requirePersonalDetails

    val pointsOfInterestsList: List<PointOfInterests>
        get() = pointsOfInterests?.map {
            return@map PointOfInterests(
                name = it.name,
                description = it.description,
                id = it.id,
                latitude = it.latitude.toDouble(),
                longitude = it.longitude.toDouble(),
                iconUrl = it.icon?.url,
                iconUrl2x = it.icon?.url2x,
                category = it.category,
                address = it.address,
                iconName = it.iconName,
                photoUrl = it.photoUrl,
                iconId = it.iconId
            )
        } ?: listOf()

    // The passcode wins over the referenceCode. For example, operatorCode "AB" with passcode null
    // and referenceCode "123" gives "AB-123". A null operatorCode, or both codes null, puts the
    // text "null" into the result, as in "null-123" or "AB-null".
    val fullCode: String
        get() = operatorCode.toString() + "-" + (passcode ?: referenceCode)

    // A worked case: with id 42, a label whose screen is "home" and text "Start" becomes
    // ScreenLabel("42home", "home", "Start").
    val screenLabelsList: List<ScreenLabel>
        get() = screenLabelsJson?.map {
            // The first argument puts this itinerary's id in front of the screen key, so equal values from
            // different itineraries stay distinct. A null id becomes the prefix "null".
            return@map ScreenLabel(id.toString() + it.screen, it.screen, it.text)
        } ?: listOf()

    val travelDocumentsList: List<Document>
        get() = toDocuments(travelDocumentsJson)

    // Destination documents go through the same mapping as travel documents; only the source JSON
    // list differs.
    val destinationDocumentsList: List<Document>
        get() = toDocuments(destinationDocumentsJson)

    // Only name, recipient and form are copied from each client entry. Any other fields in
    // ClientResponse do not reach the Client model.
    val clientsList: List<Client>
        get() = clientsJson?.map {
            return@map Client(
                name = it.name,
                recipient = it.recipient,
                form = it.form
            )
        } ?: listOf()

    // Each menu entry's fields are copied one to one into a new MenuButton, in the same order the
    // JSON list gives them.
    val menuButtons: List<MenuButton>
        get() = menuJson?.map {
            return@map MenuButton(
                id = it.id,
                label = it.label,
                location = it.location,
                screenOrUrl = it.screenOrUrl,
                action = it.action,
                type = it.type,
                description = it.description,
                iconName = it.iconName
            )
        } ?: listOf()

    // A null list gives an empty list. Each entry becomes a new Document, and contentType and
    // filename are null when attachment is null.
    fun toDocuments(list: List<DocumentResponse>?): List<Document> =
        list?.map {
            // Document is built with its no-argument constructor and then filled through setters
            // and properties, one call per field.
            return@map Document().apply {
                // The id is narrowed with toInt() before it is stored, and a null id stays null.
                setId(it.id?.toInt())
                // There is no safe call here, so a null itineraryId is stored as the text "null"
                // and not as a null value.
                setItineraryId(it.itineraryId.toString())
                setTitle(it.title)
                setNotes(it.notes)
                // The file to download (DocumentSync turns it into the document's asset) and its version.
                setUrl(it.url ?: it.attachment?.url)
                // The version is copied as given. Together with the url above, it describes which
                // file and which revision belong to this document.
                setVersion(it.version)
                // contentType and filename are read only from the attachment. A document that has
                // a top-level url but no attachment therefore gets a url while these two stay
                // null.
                contentType = it.attachment?.contentType
                filename = it.attachment?.filename
            }
        } ?: listOf()

}
