/*
 * Holds one day of an itinerary as a Serializable record for the daily screens. It copies fields
 * from a Daily and its Itinerary once, at construction. Four mutable fields start empty or
 * disabled and are filled in afterwards.
 */
package galsatia.pgs.com.galsatia.features.daily.model

import java.io.Serializable

import galsatia.pgs.com.galsatia.components.network.model.weather.WeatherForecast
import galsatia.pgs.com.galsatia.features.journals.view.custom.DayIndicatorView
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.DailyDocument
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.TimeMath

class DailyViewModel(
    itinerary: Itinerary,
    daily: Daily,
    timestamp: Long,
    nestedItineraryId: Long?
) : Serializable {

    val dailyId: Long = daily.id
    val dayNumber: Int? = daily.day
    val position: Int = daily.position

    /**
     * Construction throws if the itinerary has no id.
     */
    val itineraryId: Long = itinerary.id!!
    /**
     * The day number must be set, or construction throws here; it is converted to a display date
     * using the itinerary's timezone.
     */
    val dateText: String = TimeMath.getDayForDaily(dayNumber!!, timestamp, itinerary.timezone)

    val headline: String? = daily.headline
    val shortInformation: String? = daily.shortInformation
    val location: Location? = daily.location
    val locationWebpageUrl: String? = daily.location?.webpageUrl

    val nestedItineraryId: Long? = nestedItineraryId

    /**
     * A null menu or document collection becomes an empty list, so readers never see null.
     */
    val menu: List<MenuButton> = daily.menuButtons?.toList() ?: emptyList()
    val documents: List<DailyDocument> = daily.documents?.toList() ?: emptyList()

    /**
     * These four are left unset by the constructor and must be assigned later.
     */
    var weatherForecast: WeatherForecast? = null
    var locationPdf: Asset? = null
    var dailyImage: Asset? = null
    var arrowMode: DayIndicatorView.ArrowMode = DayIndicatorView.ArrowMode.MODE_BOTH_DISABLED
}
