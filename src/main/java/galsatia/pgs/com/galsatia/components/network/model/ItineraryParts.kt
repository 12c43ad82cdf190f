/*
 * Gson models for the parts of an itinerary response: locations with an optional nested itinerary,
 * documents and their attachment files, days with their menu buttons and documents, POIs with
 * icons, screen labels, operator contact details and meta data. Every constructor parameter has a
 * default, so each Kotlin class gets a no-argument constructor. Gson fills in only the keys
 * present in the JSON, and a missing key keeps its default. For example, a location without
 * "showInMaps" stays shown on maps, and a POI without "latitude" keeps the text "0".
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.components.network.model.nesting.NestedItineraryResponse

/** A place of the trip ("locations"); it may carry a nested itinerary (a hotel of a tour). */
data class LocationResponse(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("cityName") val cityName: String? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("timezone") val timezone: String? = null,
    @SerializedName("position") val position: Int = 0,
    @SerializedName("documentUrl") val documentUrl: String? = null,
    @SerializedName("documentName") val documentName: String? = null,
    @SerializedName("showInMaps") val showInMaps: Boolean = true,
    @SerializedName("showInWeather") val showInWeather: Boolean = true,
    @SerializedName("availableOffline") val availableOffline: Boolean = true,
    @SerializedName("nestedItinerary") val nestedItinerary: NestedItineraryResponse? = null
)

/** A travel or destination document, or a document of a daily. */
data class DocumentResponse(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("itineraryId") val itineraryId: Long? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("externalUrl") val externalUrl: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("version") val version: String? = null,
    @SerializedName("attachment") val attachment: DetailsAttachmentJson? = null
)

/** The file behind a button, document or daily document. */
data class DetailsAttachmentJson(
    @SerializedName(value = "url", alternate = ["fileUrl"]) val url: String? = null,
    @SerializedName("webpageUrl") val webpageUrl: String? = null,
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("filename") val filename: String? = null,
    @SerializedName("contentType") val contentType: String? = null
) {
    // The url property accepts both "url" and "fileUrl" keys, so this returns whichever the server
    // sent. If a JSON object has both keys, Gson keeps the value of the one that comes last. With
    // no key at all it returns null.
    fun fileUrl(): String? = url

    // A plain function beside the property: Kotlin names the property's getter getWebpageUrl, so
    // the two do not clash. It returns null when "webpageUrl" was absent.
    fun webpageUrl(): String? = webpageUrl
}

/** One day of the trip ("brief"). */
data class DailyResponse(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("details") val details: String? = null,
    @SerializedName("overriddenFields") val overriddenFields: List<String>? = null,
    @SerializedName("displayLabel") val displayLabel: String? = null,
    @SerializedName("photoUrl") val photoUrl: String? = null,
    @SerializedName("locationId") val locationId: Long? = null,
    @SerializedName("menuButtonIds") val menuButtonIds: List<Long>? = null,
    @SerializedName("menuButtons") val menuButtons: MutableList<MenuButtonResponse> = mutableListOf(),
    @SerializedName("documents") val documents: List<DocumentResponse>? = null
)

/** A point of interest ("pois"); latitude and longitude may come as numbers or numeric strings. */
data class POIResponse(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("latitude") val latitude: String = "0",
    @SerializedName("longitude") val longitude: String = "0",
    @SerializedName("icon") val icon: Icon? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("iconName") val iconName: String? = null,
    @SerializedName("photoUrl") val photoUrl: String? = null,
    @SerializedName("iconId") val iconId: Int? = null
) {
    /**
     * Read from the POI's "icon" object. The whole Icon is null when the POI has no "icon" key,
     * and either address is null when its own key is missing.
     */
    data class Icon(
        @SerializedName("url") val url: String? = null,
        @SerializedName("url2x") val url2x: String? = null
    )
}

/** A custom label of a screen ("screenLabels"). */
data class ScreenLabelResponse(
    @SerializedName("screen") val screen: String? = null,
    @SerializedName("text") val text: String? = null
)

/** Contact details of the operator or hotel ("operatorInfo"). */
data class OperatorInfoResponse(
    @SerializedName("intro") val intro: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("phoneNumber") val phoneNumber: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("website") val website: String? = null,
    @SerializedName("facebookUrl") val facebookUrl: String? = null,
    @SerializedName("twitterUrl") val twitterUrl: String? = null,
    @SerializedName("instagramUrl") val instagramUrl: String? = null
)

/** Extra data of the itinerary ("meta"). */
data class MetaResponse(@SerializedName("analyticsId") val analyticsId: String? = null)
