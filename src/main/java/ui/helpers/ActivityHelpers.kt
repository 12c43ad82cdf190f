package ui.helpers

import android.content.Context
import android.view.inputmethod.InputMethodManager
import common.Resource
import app.itinerary.data.ScreenLabelDao
import rx.BaseSingleObserver
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.Screen

/**
 * Does nothing when no view has focus, since there is then no window token to hide the keyboard
 * from.
 */
fun d.b_2.hideKeyboard() =
    currentFocus?.let { view ->
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

fun d.b_2.bindScreenTitle(
        itineraryHolder: ItineraryHolder,
        screenLabelsDao: ScreenLabelDao,
        screen: Screen,
        compositeDisposable: v9.a_2
) {
    itineraryHolder.loadCurrentItinerary().r {
        screenLabelsDao.findByItineraryAndScreen(
                it.id.toLong(),
                screen)
    }
            .x(pa.a_2.c())
            .s(u9.a_2.a())
            .b(object : BaseSingleObserver<Resource<String>>() {
                override fun onSubscribe(d: v9.b_2) {
                    // The subscription is added to compositeDisposable so the caller controls its
                    // lifetime.
                    compositeDisposable.a(d)
                }

                override fun onSuccess(label: Resource<String>) {
                    // The title is left unchanged when the label resource carries no data.
                    label.data?.let { screenLabel -> title = screenLabel }
                }
            })
}
