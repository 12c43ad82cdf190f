package details

import android.app.Activity
import galsatia.pgs.com.galsatia.features.maps.view.MapActivity
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Opens the details (map) of one location of an itinerary, e.g. the hotel address: the current
 * itinerary is resolved first so the map opens for it; without one, [itineraryId] is used.
 */
object LocationDetails {

    fun openDetails(
        activity: Activity,
        currentItinerary: Single<Itinerary>,
        itineraryId: Long,
        itineraryItemId: Int
    ): Disposable = currentItinerary
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { itinerary -> MapActivity.start(activity, itinerary.id, itineraryItemId) },
            { error ->
                LogUtils.logThrowable(error)
                MapActivity.start(activity, itineraryId, itineraryItemId)
            }
        )
}
