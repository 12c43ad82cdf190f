package galsatia.pgs.com.galsatia.features.maps.model

/** One-off events of the map view model. */
sealed class MapEvent {

    /** Changes of the POI icon selection, applied to the markers. */
    sealed class ListChange : MapEvent() {
        /** Every icon was selected: show all POI markers. */
        object Loaded : ListChange()

        /** The selection was cleared: hide all POI markers. */
        object Cleared : ListChange()

        /** Show the markers of these icon ids. */
        data class Items(val iconIds: List<Int>) : ListChange()

        /** One icon was switched on or off. */
        data class IconToggled(val visible: Boolean, val iconId: Int) : ListChange()
    }

    /** A document to open for a location. */
    sealed class Document : MapEvent() {
        /** A downloaded file (PDF) of the location. */
        data class Asset(val title: String, val localPath: String?, val fileName: String?) : Document()

        /** A web page of the location. */
        data class Web(val url: String, val name: String) : Document()
    }
}
