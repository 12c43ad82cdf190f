/*
 * Finishes the activity whenever the stored itinerary behind a screen reports no data, logging
 * which screen and itinerary were affected. The query runs on an io thread and results arrive on
 * the main thread, where finishing an activity is allowed. The subscription goes into the caller's
 * CompositeDisposable, so the caller ends the watch by clearing or disposing it.
 */
package screens

import android.app.Activity
import galsatia.com.galsatia.components.database.dao.ItineraryDao
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Closes a screen whose itinerary is no longer stored (e.g. removed by a refresh or a switch while
 * the screen was in the background).
 */
object ScreenAvailability {

    fun observe(
        activity: Activity,
        itineraryHolder: ItineraryHolder,
        itineraryDao: ItineraryDao,
        screen: Screen,
        disposables: CompositeDisposable
    ) {
        // The id is read once, before subscribing, so this subscription does not follow a later
        // change of the held id.
        val itineraryId = itineraryHolder.getOrRestoreItineraryId()
        disposables.add(
            itineraryDao.observeOptionalById(itineraryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ itinerary ->
                    if (itinerary.data == null) {
                        LogUtils.logWarningGeneral("${screen.value} is not available: itinerary $itineraryId is gone")
                        activity.finish()
                    }
                }, { LogUtils.logThrowable(it) })
        )
    }
}
