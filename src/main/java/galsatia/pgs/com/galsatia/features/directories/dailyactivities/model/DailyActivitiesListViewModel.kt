/*
 * Loads the current itinerary's activities grouped by day number and gives items that lack an
 * image the itinerary's background asset. It also exposes, as LiveData for the view, a screen URL,
 * an open target built from a tapped activity's attachments, and page-switch events. Each load
 * method disposes its own earlier subscription before starting a new one, runs on the IO scheduler
 * and delivers on the main scheduler. All three failure paths post the same general loading
 * string, paired with the throwable, on one shared errors stream. The three subscription fields
 * are all disposed in onCleared.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.model

import app.itinerary2.DailyActivityItem
import app.itinerary2.OpenTarget
import app.itinerary2.targetOfPair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import app.documents.DocumentItem
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import app.itinerary4.DailyActivitiesRepository
import app.resource.Resource
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import com.appex.oliverstravels.R

/**
 * Dependencies are injected; the scheduler pair decides which threads each load runs and delivers
 * on.
 */
class DailyActivitiesListViewModel @javax.inject.Inject constructor(
    private val schedulersProvider : SchedulerPair,
    private val dailyActivitiesRepository : DailyActivitiesRepository,
    private val galsatiaRepository: GalsatiaRepository,
    private val itineraryHolder: ItineraryHolder) : ViewModel() {

    companion object

    /**
     * Keyed by day number, and each value is that day's activity list, changed in place by the
     * image fallback before it is posted.
     */
    private val activitiesByDay = MutableLiveData<HashMap<Int, List<DailyActivityItem>>>()
    private val url = MutableLiveData<String>()
    /**
     * Shared by all three load paths; each entry pairs a string resource id with the throwable
     * that caused it.
     */
    private val errors = MutableLiveData<Event<Pair<Int, Throwable>>>()
    private val activityDetail = MutableLiveData<Event<OpenTarget>>()
    private val pageSelection = MutableLiveData<Event<Int>>()

    /**
     * One disposable per kind of request, so a new request cancels only the earlier one of the
     * same kind.
     */
    private var itineraryDisposable : Disposable? = null
    private var screenDisposable : Disposable? = null
    private var activityDisposable : Disposable? = null

    fun loadItinerary() {
        itineraryDisposable?.let {
            it.dispose()
        }

        // A null itinerary makes it!! throw inside flatMap, which RxJava routes to
        // onItineraryError rather than crashing the app.
        itineraryDisposable = itineraryHolder.currentItinerary
            .flatMap {
               combineActivitiesWithAssets(it!!)
            }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                onActivitiesLoaded(it)
            }, {
                onItineraryError(it)
            })
    }

    private fun combineActivitiesWithAssets(itinerary: Itinerary) : Single<HashMap<Int, List<DailyActivityItem>>> {
        // zip emits only once both sources succeed and fails if either fails, so an error loading
        // the background asset also drops the activities.
        return Single.zip(dailyActivitiesRepository.loadActivitiesByDay(itinerary),
            galsatiaRepository.loadBackgroundAsset(itinerary.id),
            BiFunction { activities: HashMap<Int, List<DailyActivityItem>>, backgroundImage: Resource<Asset> ->
                // Items without an image of their own fall back to the itinerary's background asset
                return@BiFunction activities.apply {
                    // Items are updated in place and the same map instance is returned; for
                    // example, an item with hasImage false and an asset with local path p ends
                    // with imagePath p and hasImage true.
                    values.forEach { items ->
                        items.map { item ->
                            if(!item.hasImage) {
                                // With no background asset data the item keeps no image, so the
                                // placeholder is shown.
                                backgroundImage.data?.localPath?.let { path ->
                                    item.imagePath = path
                                    item.hasImage = true
                                }
                            }
                            item
                        }
                    }
                }
            })
    }

    private fun onActivitiesLoaded(data : HashMap<Int, List<DailyActivityItem>>) {
        // postValue hands the value to the main thread asynchronously, so
        // getActivitiesByDay().value can still be stale right after this call.
        activitiesByDay.postValue(data)
    }

    private fun onItineraryError(error : Throwable) {
        errors.postValue(Event(R.string.error_general_loading to error))
    }

    fun subscribeToScreen(screen: Screen) {
        screenDisposable?.let {
            it.dispose()
        }

        screenDisposable = galsatiaRepository.loadScreenForItinerary(screen)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                onAssetUrlLoaded(it)
            }, {
                onScreenError(it)
            })
    }

    private fun onAssetUrlLoaded(data : Resource<String>) {
            // A resource with null data is ignored, so url keeps its previous value.
            data.data?.let { url.postValue(it) }
    }

    private fun onScreenError(error : Throwable) {
        errors.postValue(Event(R.string.error_general_loading to error))
    }

    fun loadActivityItem(activity: DailyActivityItem) {
        activityDisposable?.dispose()

        // Because the earlier request is disposed, when two activities are tapped quickly only the
        // last one produces an activity detail event.
        activityDisposable = dailyActivitiesRepository.getAttachments(activity.id, "activity")
            .map { pairActivityWithList(activity, it) }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                postActivityDetail(it)
            }, {
                onActivityError(it)
            })
    }

    private fun pairActivityWithList(activity: DailyActivityItem, documents: List<DocumentItem>) : Pair<DailyActivityItem, List<DocumentItem>> {
        return activity to documents
    }

    private fun postActivityDetail(data : Pair<DailyActivityItem, List<DocumentItem>>) {
        var openTarget = data.targetOfPair()
        activityDetail.postValue(Event(openTarget))
    }

    private fun onActivityError(error : Throwable) {
        errors.postValue(Event(R.string.error_general_loading to error))
    }

    fun getActivitiesByDay() : LiveData<HashMap<Int, List<DailyActivityItem>>> {
        return activitiesByDay
    }

    /**
     * Returns null both before any data has arrived and when the day has no key; with {1: [a, b]}
     * loaded, day 1 gives [a, b] and day 2 gives null.
     */
    fun getActivitiesForDay(day: Int) : List<DailyActivityItem>? {
        return getActivitiesByDay().value?.let {
            it[day]
        }
    }

    fun getPageSelection() : LiveData<Event<Int>> {
        return pageSelection
    }

    fun getActivityDetail() : LiveData<Event<OpenTarget>> {
        return activityDetail
    }

    fun getUrl() : LiveData<String> {
        return url
    }

    fun getErrors() : LiveData<Event<Pair<Int, Throwable>>> {
        return errors
    }

    fun showPageOne() {
        // setValue, unlike the postValue calls elsewhere, updates synchronously and must be called
        // on the main thread.
        pageSelection.value = Event(1)
    }

    fun showPageTwo() {
        pageSelection.value = Event(2)
    }

    fun sendAnalyticsEvent(action: Int, category: Int, label: (Itinerary) -> String? = { null }, value : Long? = null) {
       // The label is passed as a function of Itinerary rather than a string; the default returns
       // null.
       dailyActivitiesRepository.trackEvent(action, category, label, value)
    }

    override fun onCleared() {
        // Disposing here stops pending callbacks from posting to LiveData after the ViewModel is
        // cleared.
        itineraryDisposable?.dispose()
        screenDisposable?.dispose()
        activityDisposable?.dispose()
        super.onCleared()
    }
}
