package galsatia.pgs.com.galsatia.components.network.model

import g8.c_2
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
 * The list fields default to empty lists and dailyActivitiesDays defaults to 7 when the
 * constructor is called without them.
 */
data class ItineraryResponse(
    @c_2("id") val id: Long? = null,
    val type: String? = null,
    @c_2("operatorCode") val operatorCode: String? = null,
    @c_2("referenceCode") val referenceCode: String? = null,
    @c_2("passcode") val passcode: String? = null,
    @c_2("operatorLogo") val operatorLogo: String? = null,
    @c_2("operatorLogoLastUpdate") val operatorLogoLastUpdate: Long? = null,
    @c_2("destination") val destination: String? = null,
    @c_2("travelerName") val travelerName: String? = null,
    @c_2("departureDate") val departureDate: Long? = null,
    @c_2("returnDate") val returnDate: Long? = null,
    @c_2("timeZone") val timeZone: String? = null,
    val homeScreenDescription: String? = null,
    @c_2("photo") val photo: String? = null,
    @c_2("photoLastUpdate") val photoLastUpdate: Long? = null,
    @c_2("holidayType") val holidayType: String? = null,
    @c_2("hideDays") val isHideDays: Boolean = false,
    @c_2("overviewLabel") val overviewLabel: String? = null,
    @c_2("myJournalLabel") val myJournalLabel: String? = null,
    @c_2("operatorUserFeatureSbi") val isOperatorUserFeatureSbi: Boolean = false,
    @c_2("leadName") val leadName: String? = null,
    @c_2("leadSurname") val leadSurname: String? = null,
    @c_2("locations") val locationsResponse: List<LocationResponse> = listOf(),
    @c_2("travelDocumentsLabel") val travelDocumentsLabel: String? = null,
    @c_2("travelDocuments") private val travelDocuments: List<DocumentResponse>? = null,
    @c_2("destinationDocumentsLabel") val destinationDocumentsLabel: String? = null,
    @c_2("destinationDocuments") private val destinationDocuments: List<DocumentResponse>? = null,
    @c_2("menu") private val menu: List<MenuButtonResponse>? = null,
    @c_2("pois") private val pointsOfInterests: List<POIResponse>? = null,
    @c_2("brief") val dailies: List<DailyResponse> = listOf(),
    @c_2("clients") private val clients: List<ClientResponse>? = null,
    @c_2("flightAlerts") val flightAlerts: List<FlightAlertJson> = listOf(),
    @c_2("notifications") val notifications: NotificationsResponse? = null,
    @c_2("operatorUserFeatureNotifications") val isOperatorUserFeatureNotifications: Boolean = false,
    @c_2("overlay") val inspirationResponse: InspirationResponse? = null,
    @c_2("overlayEnabled") val isAutoopeningEnabled: Boolean = false,
    @c_2("inspirationsLabel") val inspirationsLabel: String? = null,
    @c_2("screenLabels") private val screenLabels: List<ScreenLabelResponse>? = null,
    @c_2("directories") val directories: List<DirectoryResponse> = listOf(),
    @c_2("operatorInfo") val operatorInfo: OperatorInfoResponse? = null,
    @c_2("vouchers") val vouchers: List<VouchersResponse> = listOf(),
    @c_2("dailyActivitiesDays") val dailyActivitiesDays: Int = 7,
    @c_2("dailyActivities") val dailyActivities: List<DailyActivitiesResponse> = listOf(),
    @c_2("dndCutOffTime") val dndCutOffTime: String = "",
    @c_2("features") val features: List<FeatureResponse> = listOf(),
    @c_2("requirePersonalDetails") val requirePersonalDetails: Boolean = false,
    @c_2("longDescription") val longDescription: String? = null,
    @c_2("shortDescription") val shortDescription: String? = null,
    @c_2("meta") val meta: MetaResponse? = null,
    @c_2("temperatureScale") val temperatureScale: String? = null
) {
    val pointsOfInterestsList: List<PointOfInterests>
        get() = pointsOfInterests?.map {
            return@map PointOfInterests(
                name = it.e(),
                description = it.f(),
                id = it.b(),
                latitude = it.h().toDouble(),
                longitude = it.j().toDouble(),
                iconUrl = it.a()?.a(),
                iconUrl2x = it.a()?.b(),
                category = it.c(),
                address = it.g(),
                iconName = it.d(),
                photoUrl = it.i()
            )
        } ?: listOf()

    // operatorCode goes through toString(), so a null code becomes the text "null". passcode wins
    // over referenceCode, and if both are null the suffix is "null" too. Example: operatorCode
    // "ABC", passcode null, referenceCode "123" gives "ABC-123".
    val fullCode: String
        get() = operatorCode.toString() + "-" + (passcode ?: referenceCode)

    val screenLabelsList: List<ScreenLabel>
        get() = screenLabels?.map {
            // The first argument puts this itinerary's id in front of it.b(), so equal values from
            // different itineraries stay distinct. A null id becomes the prefix "null".
            return@map ScreenLabel(id.toString() + it.b(), it.b(), it.a())
        } ?: listOf()

    val travelDocumentsList: List<Document>
        get() = toDocuments(travelDocuments)

    val destinationDocumentsList: List<Document>
        get() = toDocuments(destinationDocuments)

    // This is rebuilt on every read. A missing "clients" list gives an empty list, not null.
    val clientsList: List<Client>
        get() = clients?.map {
            return@map Client(
                name = it.c(),
                recipient = it.b(),
                form = it.a()
            )
        } ?: listOf()

    // This is rebuilt on every read. A missing "menu" list gives an empty list.
    val menuButtons: List<MenuButton>
        get() = menu?.map {
            return@map MenuButton(
                id = it.d(),
                label = it.f(),
                location = it.c(),
                screenOrUrl = it.h(),
                action = it.a(),
                type = it.i(),
                description = it.b(),
                iconName = it.e()
            )
        } ?: listOf()

    // A null list gives an empty list. Each entry becomes a new Document, and contentType and
    // filename are null when it.a() is null.
    fun toDocuments(list: List<DocumentResponse>?): List<Document> =
        list?.map {
            return@map Document().apply {
                // A null id stays null because of the safe call. Otherwise the value is narrowed
                // with toInt().
                setId(it.b()?.toInt())
                // toString() keeps a null value as the text "null" instead of leaving the id
                // unset.
                setItineraryId(it.c().toString())
                setTitle(it.e())
                setNotes(it.d())
                contentType = it.a()?.b()
                filename = it.a()?.a()
            }
        } ?: listOf()

}
