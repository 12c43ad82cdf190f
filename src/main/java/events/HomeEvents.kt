package events

import galsatia.pgs.com.galsatia.features.weather.model.forecast.ForecastForView
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Document as DocumentModel
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration as InspirationModel

/**
 * Events MainViewModel sends to MainActivity.
 */
sealed class HomeEvents {

    /** Screens opened from the home screen (mostly from the bottom menu). */
    sealed class Navigation : HomeEvents() {
        data class Summary(val itineraryId: Long) : Navigation()
        data class Gallery(val closeDrawer: Boolean) : Navigation()
        data class Daily(val closeDrawer: Boolean, val itinerary: Itinerary, val day: Int) : Navigation()

        /** Travel or destination documents: one downloaded file, one web page, or the list. */
        sealed class Document : Navigation() {
            data class Pdf(val document: DocumentModel) : Document()
            data class Webpage(val document: DocumentModel) : Document()
            data class Documents(val category: String) : Document() {
                /** The category of the documents to list. */
                val documents get() = category
            }
        }

        data class Journal(val itineraryId: Long, val day: Int) : Navigation() {
            /** The journal opens at this day. */
            val journalId get() = day
        }
        data class Poi(val itineraryId: Long) : Navigation()
        /** Maps: download (or open, once downloaded) the offline map of the itinerary. */
        data class Download(val itinerary: Itinerary) : Navigation()
        data class Flights(val itineraryId: Long) : Navigation()
        data class Directory(val itineraryId: Long) : Navigation()
        data class Vouchers(val itineraryId: Long) : Navigation()
        data class DailyActivities(val itineraryId: Long) : Navigation()

        /** Weather: none stored or too old, one location, or several locations. */
        sealed class Weather : Navigation() {
            object Outdated : Weather()
            data class Item(val forecast: ForecastForView) : Weather()
            data class List(val forecasts: kotlin.collections.List<ForecastForView>, val temperatureScale: String?) : Weather() {
                /** WeatherActivity's last argument: the temperature scale. */
                val cityName get() = temperatureScale
            }
        }

        /** replaceCurrent: the inspiration replaces the home screen (passcode login). */
        data class Inspiration(val inspiration: InspirationModel, val replaceCurrent: Boolean = false) : Navigation()
        data class Hotel(val itineraryId: Long) : Navigation()
        object Messages : Navigation()
        data class DoNotDisturb(val itineraryId: Long) : Navigation()
        /** The itinerary was switched to the parent trip: leave this one. */
        object Back : Navigation()
    }

    data class ItinerarySelected(val itinerary: Itinerary) : HomeEvents()

    /** The inspiration of the itinerary opens by itself (once per session). */
    data class AutoOpen(val title: String?, val code: String?, val newlyLogged: Boolean) : HomeEvents()
}
