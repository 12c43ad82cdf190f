/*
 * Hides the soft keyboard for whatever view has focus, and sets the activity title from a stored
 * label for the current itinerary and a given screen. The title path loads the current itinerary,
 * looks up its label on an IO thread and applies it on the main thread. The subscription is added
 * to the caller's CompositeDisposable, so clearing that composite cancels a pending lookup.
 */
package ui.helpers

import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.resource.Resource
import app.itinerary.data.ScreenLabelDao
import app.rx.BaseSingleObserver
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.Screen

/**
 * Does nothing and returns null when no view has focus; otherwise returns the Boolean from
 * hideSoftInputFromWindow.
 */
fun AppCompatActivity.hideKeyboard() =
    currentFocus?.let { view ->
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

fun AppCompatActivity.bindScreenTitle(
        itineraryHolder: ItineraryHolder,
        screenLabelsDao: ScreenLabelDao,
        screen: Screen,
        compositeDisposable: CompositeDisposable
) {
    // The DAO lookup runs inside map, so it executes on the IO scheduler chosen below rather than
    // on the calling thread.
    itineraryHolder.loadCurrentItinerary().map {
        screenLabelsDao.findByItineraryAndScreen(
                it.id.toLong(),
                screen)
    }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSingleObserver<Resource<String>>() {
                override fun onSubscribe(d: Disposable) {
                    // Registering here lets the owner cancel the lookup before the title is
                    // written.
                    compositeDisposable.add(d)
                }

                override fun onSuccess(label: Resource<String>) {
                    // A Resource with null data leaves the existing title unchanged.
                    label.data?.let { screenLabel -> title = screenLabel }
                }
            })
}

/** Argument form: hideKeyboard(activity). */
@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: AppCompatActivity) = activity.hideKeyboard()

/** Argument form: bindScreenTitle(activity, itineraryHolder, screenLabelDao, screen, disposables). */
@JvmName("bindScreenTitleOf")
fun bindScreenTitle(
        activity: AppCompatActivity,
        itineraryHolder: ItineraryHolder,
        screenLabelsDao: ScreenLabelDao,
        screen: Screen,
        compositeDisposable: CompositeDisposable
) = activity.bindScreenTitle(itineraryHolder, screenLabelsDao, screen, compositeDisposable)
