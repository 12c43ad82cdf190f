/*
 * Builds the itineraries for a carousel, each paired with its background and logo image URLs.
 * observeCarouselItineraries chooses the set: for a nested itinerary, the parent's children
 * followed by the parent; otherwise the current itinerary's children followed by itself, or an
 * empty list when it has none. fetchItineraries collects children first through the ordered
 * locations and then from the remaining nested entries. loadCarouselItineraries then resolves two
 * image assets per itinerary.
 */
package ui.helpers

import app.resource.Resource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.repository.model.nesting.CarouselItinerary
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset

class CarouselItineraryRepository @Inject constructor(val db: AppDatabase, val galsatiaDatabase: GalsatiaDatabase) {

    /**
     * The Single from fromCallable sets no scheduler, so the database queries run on whatever
     * scheduler the subscriber supplies.
     */
    fun loadCarouselItineraries(currentItinerary: Itinerary): Single<List<CarouselItinerary>> {
        return observeCarouselItineraries(currentItinerary)
                .flatMap { buildCarouselItineraries(it) }
    }

    /**
     * The limit caps both the location ids and the final list. Example: locations [a, b, c] with
     * limit 2 keep [a, b]; if both have an entry, size 2 is not below 2 and no nested entries are
     * added; if only a has one, nested entries for other locations are appended and the list is
     * cut back to 2.
     */
    fun fetchItineraries(currentItineraryId: Long, limit: Int? = null): List<Itinerary> {
        val orderedLocationDestinationIds = db.locationDao.findByItineraryOrdered(currentItineraryId, true)
                .map { location -> location.id.toLong() }
                .run { limit?.let(this::take) ?: this }

        val nestedItineraries = orderedLocationDestinationIds
                .flatMap { destinationId -> galsatiaDatabase.getPhotoDao().findByLocation(destinationId)?.let { listOf(it) } ?: listOf() }
                .run {
                    if (limit == null || this.size < limit) {
                        this + galsatiaDatabase.getPhotoDao().getNestedItineraries(currentItineraryId)
                                .filter { destinationItinerarySettings -> !orderedLocationDestinationIds.contains(destinationItinerarySettings.locationId) }
                    } else {
                        this
                    }
                }
                .run { limit?.let(this::take) ?: this }

        // Each entry becomes its nested itinerary, tagged with the location it came from; entries
        // whose itinerary is not found are dropped.
        return nestedItineraries
                .flatMap { destinationItinerarySettings ->
                    db.itineraryDao.queryForId(destinationItinerarySettings.nestedItineraryId)?.also { itinerary ->
                        itinerary.setDestinationId(destinationItinerarySettings.locationId)
                    }?.let { listOf(it) } ?: emptyList()
                }
    }

    /**
     * Returns null when the trip record is missing, has no parent id, or the parent itinerary
     * itself is not found.
     */
    fun getParentItinerary(currentItineraryId: Long): Itinerary? {
        val parentItineraryId = galsatiaDatabase.getPhotoDao().getTripById(currentItineraryId)?.parentId
                ?: return null
        val parentItinerary = db.itineraryDao.queryForId(parentItineraryId)
        return parentItinerary
    }

    fun observeCarouselItineraries(currentItinerary: Itinerary): Single<List<Itinerary>> =
            Single.fromCallable<List<Itinerary>> {
                    // A nested itinerary shows its siblings and parent: children [A, B, C] give
                    // [C, B, A, parent]. The parent is kept even with no children, unlike the
                    // top-level case.
                    if (currentItinerary.isNested) {
                        getParentItinerary(currentItinerary.id.toLong())?.let { parentItinerary ->
                            fetchItineraries(parentItinerary.id.toLong()).reversed() +
                                    parentItinerary
                        } ?: emptyList()
                    } else {
                        fetchItineraries(currentItinerary.id.toLong())
                                .run {
                                    // A top-level itinerary with no children yields an empty list
                                    // rather than a list holding only itself.
                                    if (this.isNotEmpty()) {
                                        this.reversed() + currentItinerary
                                    } else {
                                        emptyList()
                                    }
                                }
                    }
                    }

    /**
     * Collects the per-itinerary results into one Single list.
     */
    private fun buildCarouselItineraries(itineraries: List<Itinerary>) =
            Observable.fromIterable(itineraries).flatMap { itinerary -> buildCarouselItinerary(itinerary) }.toList()

    /**
     * Both asset lookups must succeed; a missing asset gives a null URL rather than dropping the
     * itinerary.
     */
    private fun buildCarouselItinerary(itinerary: Itinerary) =
            Single.zip(
                    db.assetDao.observeOptionalByType(itinerary.id.toLong(), "ITINERARY_BACKGROUND_IMAGE"),
                    db.assetDao.observeOptionalByType(itinerary.id.toLong(), "ITINERARY_LOGO_IMAGE"),
                    BiFunction { background: Resource<Asset>, logo: Resource<Asset> ->
                        CarouselItinerary(itinerary, background.data?.url, logo.data?.url)
                    }
            ).toObservable()
}
