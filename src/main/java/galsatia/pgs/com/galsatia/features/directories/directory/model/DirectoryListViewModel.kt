/*
 * Backs a directory list screen with three independent loads: the screen title from
 * GalsatiaRepository, the directory tree under a parent id, and, on a tap, a directory's child
 * documents. Each load runs on the IO scheduler, delivers on the main scheduler and disposes its
 * previous subscription first, so only the latest request of each kind posts, and onCleared
 * disposes all three. A tap does not navigate directly: the children are paired with the tapped
 * item, converted by targetOfPair into an OpenTarget and posted as an Event. Every failure posts
 * the same general loading error resource along with its cause.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.appex.oliverstravels.R
import app.itinerary2.DirectoryItem
import app.itinerary2.OpenTarget
import app.itinerary2.targetOfPair
import app.documents.DocumentItem
import io.reactivex.disposables.Disposable
import app.itinerary4.DirectoryRepository
import app.resource.Resource
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary

class DirectoryListViewModel @javax.inject.Inject constructor(
    private val schedulersProvider: SchedulerPair,
    private val galsatiaRepository: GalsatiaRepository,
    private val directoryRepository: DirectoryRepository
) : ViewModel() {

    /**
     * Set only when the loaded Resource carries data.
     */
    private val titleData = MutableLiveData<String>()
    private val directoriesData = MutableLiveData<List<DirectoryItem>>()
    private val errorData = MutableLiveData<Event<Pair<Int, Throwable?>>>()
    private val openTargetData = MutableLiveData<Event<OpenTarget>>()

    /**
     * Holds one handle per load kind, and each one is disposed before it is replaced.
     */
    private var screenDisposable: Disposable? = null
    private var directoryDisposable: Disposable? = null
    private var childrenDisposable: Disposable? = null

    val title: LiveData<String>
        get() = titleData

    val directories: LiveData<List<DirectoryItem>>
        get() = directoriesData

    val errors: LiveData<Event<Pair<Int, Throwable?>>>
        get() = errorData

    val openTarget: LiveData<Event<OpenTarget>>
        get() = openTargetData

    fun sendAnalyticsEvent(
        sectionId: Int,
        eventId: Int,
        label: (Itinerary) -> String? = { null },
        value: Long? = null
    ) {
        directoryRepository.sendAnalyticsEvent(sectionId, eventId, label, value)
    }

    private fun onDirectoriesLoaded(items: List<DirectoryItem>) {
        directoriesData.value = items
    }

    private fun onDirectoriesError(throwable: Throwable) {
        errorData.value = Event(R.string.error_general_loading to throwable)
    }

    /**
     * A Resource without data is ignored, which keeps the previous title.
     */
    private fun onScreenTitleLoaded(screen: Resource<String>) {
        screen.data?.also {
            titleData.value = it
        }
    }

    private fun onScreenError(throwable: Throwable) {
        errorData.value = Event(R.string.error_general_loading to throwable)
    }

    /**
     * Keeps the tapped item together with its children so that onOpenTargetLoaded receives both in
     * one value.
     */
    private fun pairWithDirectory(directoryItem: DirectoryItem, children: List<DocumentItem>): Pair<DirectoryItem, List<DocumentItem>> {
        return directoryItem to children
    }

    /**
     * Converts the directory and its child documents through targetOfPair and posts the result
     * once, wrapped in Event.
     */
    private fun onOpenTargetLoaded(data: Pair<DirectoryItem, List<DocumentItem>>) {
        val target = data.targetOfPair()
        openTargetData.value = Event(target)
    }

    private fun onChildrenError(throwable: Throwable) {
        errorData.value = Event(R.string.error_general_loading to throwable)
    }

    /**
     * Disposes all three loads so that no late result writes LiveData after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        screenDisposable?.dispose()
        directoryDisposable?.dispose()
        childrenDisposable?.dispose()
        super.onCleared()
    }


    /**
     * Fetches children with the "directory" kind, the same call DirectoryDetailsViewModel uses for
     * its buttons. A second tap before the first result arrives cancels the first, so only the
     * latest tapped item produces an open target.
     */
    fun loadChildren(directoryItem: DirectoryItem) {
        childrenDisposable?.dispose()
        childrenDisposable = directoryRepository
            .fetchButtonModelsSingle(directoryItem.id, "directory")
            .map { pairWithDirectory(directoryItem, it) }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { onOpenTargetLoaded(it) },
                { onChildrenError(it) }
            )
    }

    /**
     * Posts the whole list as returned by getDirectoryTreeAsync for this parentId.
     */
    fun loadDirectories(parentId: Long) {
        directoryDisposable?.dispose()
        directoryDisposable = directoryRepository
            .getDirectoryTreeAsync(parentId)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { onDirectoriesLoaded(it) },
                { onDirectoriesError(it) }
            )
    }

    /**
     * Loads the screen resource for the given Screen and keeps only its data as the title.
     */
    fun loadScreenTitle(screen: Screen) {
        screenDisposable?.dispose()
        screenDisposable = galsatiaRepository
            .loadScreenForItinerary(screen)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { onScreenTitleLoaded(it) },
                { onScreenError(it) }
            )
    }

    // Names the activity and adapter use.
    fun directories(): LiveData<List<DirectoryItem>> = directories
    fun title(): LiveData<String> = title
    fun openEvent(): LiveData<Event<OpenTarget>> = openTarget
    fun errorEvent(): LiveData<Event<Pair<Int, Throwable?>>> = errors
    /**
     * Passes the itinerary id to loadDirectories as the parent id of the tree.
     */
    fun setItineraryId(itineraryId: Long) = loadDirectories(itineraryId)
    fun setScreen(screen: Screen) = loadScreenTitle(screen)
    fun onDirectoryClicked(directoryItem: DirectoryItem) = loadChildren(directoryItem)
    /**
     * Sends no label and no value.
     */
    fun trackScreenView(categoryId: Int, nameId: Int) = sendAnalyticsEvent(categoryId, nameId)
}
