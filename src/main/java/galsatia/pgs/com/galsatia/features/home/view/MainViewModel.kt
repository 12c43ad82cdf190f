/*
 * Drives the home screen of a trip app. The ViewModel pulls itinerary, menu, carousel, document,
 * weather and login data from MainRepository and GalsatiaRepository on the io scheduler, then
 * hands results to the screen through LiveData fields, most of them wrapped in Event. start() is
 * the entry point and runs after restoreFromBundle or restoreFromSavedState has filled the flags.
 * It registers receivers, loads the unread count and the itinerary, then either clients or the
 * loading state, then auto-opening. loadItinerary zips buttons, carousel and a permission flag
 * into one MainItineraryData, whose menu items hold closures that call back into this class. Each
 * request keeps its own Disposable, disposed before resubscribing and again in onCleared, and
 * every failure lands in errorEvents as an optional string resource paired with the throwable.
 */
package galsatia.pgs.com.galsatia.features.home.view

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.entity.computeTimestamp
import app.events.ItineraryRefreshEvent
import app.home.AutoOpeningData
import app.home.isOpened
import app.home.openedAt
import app.home.statusCode
import app.home.webPageUrl
import app.booking.Booking
import app.home.WeatherResult
import app.itinerary.ItineraryTaskManager
import app.itinerary.buttons.BottomMenuItem
import app.itinerary.buttons.ButtonData
import app.itinerary.buttons.ButtonState
import app.itinerary3.DayUtils
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import app.itinerary3.isButtonActive
import app.itinerary4.DateFormats
import app.itinerary4.LookupResult
import app.itinerary4.formatTimestamp
import app.itinerarydata.ItineraryData
import events.HomeEvents
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import com.appex.oliverstravels.R
import java.util.Date
import javax.inject.Inject
import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.network.model.FormRequest
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.components.repository.main.MainRepository
import galsatia.pgs.com.galsatia.components.repository.model.nesting.CarouselItinerary
import galsatia.pgs.com.galsatia.features.notifications.fcm.MyFcmListenerService
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Built by injection. The scheduler pair decides where each subscription below does its work
 * (ioScheduler) and where its results are observed (mainScheduler).
 */
class MainViewModel @Inject constructor(
    private val schedulersProvider: SchedulerPair,
    private val mainRepository: MainRepository,
    private val galsatiaRepository: GalsatiaRepository
) : ViewModel() {

    /**
     * Full screen state, posted to mainItineraryState after each itinerary load. The getters below
     * only re-expose fields under the names the screen reads: for example, gesturesEnabled is
     * shouldSetGestureListener and checkLocationPermission is hasAnyGpsNotifications.
     */
    data class MainItineraryData(
        val itineraryData: ItineraryData,
        val bottomMenu: List<BottomMenuItem>,
        val carouselItineraries: List<CarouselItinerary>? = null,
        val shouldAnimate: Boolean = false,
        val shouldSetGestureListener: Boolean = false,
        val hasAnyGpsNotifications: Boolean = false,
        val askedForBackgroundLocationPermission: Boolean = false
    ) {
        val showIntroAnimation get() = shouldAnimate
        val gesturesEnabled get() = shouldSetGestureListener
        val menuItems get() = bottomMenu
        /**
         * Reads straight through to itineraryData, so it is null whenever that ItineraryData has
         * no nested itinerary.
         */
        val nestedItinerary get() = itineraryData.nestedItinerary
        val checkLocationPermission get() = hasAnyGpsNotifications
        val askedForBackgroundLocation get() = askedForBackgroundLocationPermission
    }

    /**
     * Values handed in when the screen is created. restoreFromBundle treats a parentItineraryId of
     * 0 as no parent.
     */
    data class BundleData(
        val newlyLogged: Boolean,
        val dbUpgrade: Boolean,
        val parentItineraryId: Long,
        val didAutoopen: Boolean,
        val passcodeRequestedFromSettings: Boolean
    )

    /**
     * Values kept across recreation of the screen. restoreFromSavedState reads them back and also
     * maps a parent id of 0 to null.
     */
    data class SavedStateData(
        val parentItineraryId: Long,
        val didAutoopen: Boolean,
        val clientSelected: Boolean
    )

    /**
     * Intermediate result of the zip in loadItinerary. buttonsData.second decides whether
     * buildBottomMenu keeps the messaging button without further checks.
     */
    data class LoadItineraryData(
        val itineraryData: ItineraryData,
        val buttonsData: Pair<List<MenuButton>, Boolean>,
        val carouselItineraries: List<CarouselItinerary>,
        val askedForBackgroundLocationPermission: Boolean
    )

    /**
     * Set only from BundleData. It makes start() load clients and passcode state, and it becomes
     * the intro animation flag when there is no carousel.
     */
    private var newlyLogged: Boolean = false
    /**
     * Cleared by observeItineraryUpdates on the first matching successful update; if submitRequest
     * is true, the push token is also sent at that moment.
     */
    private var awaitingItineraryUpdate = false
    /**
     * Null means no parent, in which case openParentItinerary looks up the last itinerary instead.
     * The observer in init resets it to null on every navigation event.
     */
    private var _parentItineraryId: Long? = null
    /**
     * Guards handleAutoOpen so the auto-open event is posted only once, and start() skips
     * loadAutoOpening while it is true.
     */
    private var _didAutoOpen: Boolean = false
    /**
     * Comes only from BundleData. start() combines it with newlyLogged to form the
     * loadedIntentItinerary argument of the first load.
     */
    private var passcodeRequestedFromSettings: Boolean = false
    /**
     * start() passes it as the force flag of loadClients, and updateItineraryName sets it after a
     * successful rename.
     */
    private var _clientSelected: Boolean = false

    fun restoreFromBundle(bundle: BundleData) {
        newlyLogged = bundle.newlyLogged
        // Example: a bundle with parentItineraryId 0 leaves _parentItineraryId null, while a
        // bundle with 42 keeps 42.
        _parentItineraryId = bundle.parentItineraryId.takeIf { it != 0L }
        _didAutoOpen = bundle.didAutoopen
        passcodeRequestedFromSettings = bundle.passcodeRequestedFromSettings
    }

    /**
     * Unlike restoreFromBundle, this leaves newlyLogged and passcodeRequestedFromSettings
     * untouched and restores the client selection flag instead.
     */
    fun restoreFromSavedState(saved: SavedStateData) {
        _parentItineraryId = saved.parentItineraryId.takeIf { it != 0L }
        _didAutoOpen = saved.didAutoopen
        _clientSelected = saved.clientSelected
    }

    /**
     * One Disposable per kind of request. Starting the same request again disposes the previous
     * subscription first, so at most one subscription per field is live, and onCleared disposes
     * them all.
     */
    private var loadItineraryDisposable: Disposable? = null
    private var unreadCountDisposable: Disposable? = null
    private var refreshDisposable: Disposable? = null
    private var carouselDisposable: Disposable? = null
    private var nameUpdateDisposable: Disposable? = null
    private var clientUpdateDisposable: Disposable? = null
    private var dailiesDisposable: Disposable? = null
    private var documentsDisposable: Disposable? = null
    private var postsDisposable: Disposable? = null
    private var weatherDisposable: Disposable? = null
    private var inspirationDisposable: Disposable? = null
    private var itineraryUpdateDisposable: Disposable? = null
    private var clientsDisposable: Disposable? = null
    private var userDataDisposable: Disposable? = null
    private var loadingStateDisposable: Disposable? = null
    private var loginDisposable: Disposable? = null
    private var selectedItineraryDisposable: Disposable? = null
    private var formRequestDisposable: Disposable? = null
    private var autoOpenItineraryDisposable: Disposable? = null
    private var firebaseTokenDisposable: Disposable? = null
    private var switchItineraryDisposable: Disposable? = null
    private var itineraryLookupDisposable: Disposable? = null
    private var syncDisposable: Disposable? = null

    /**
     * Each private MutableLiveData is written with postValue, so it may be updated from any
     * thread; the screen observes the read-only LiveData declared beside it.
     */
    private val _navigationEvents = MutableLiveData<Event<HomeEvents.Navigation>>()
    val navigationEvents: LiveData<Event<HomeEvents.Navigation>> = _navigationEvents
    private val _unreadCount = MutableLiveData<Int>()
    val unreadCount: LiveData<Int> = _unreadCount
    private val _refreshEvents = MutableLiveData<Event<Unit>>()
    val refreshEvents: LiveData<Event<Unit>> = _refreshEvents
    private val _loadingState = MutableLiveData<Boolean>()
    val loadingState: LiveData<Boolean> = _loadingState
    private val _itinerarySelectedEvents = MutableLiveData<Event<HomeEvents.ItinerarySelected>>()
    val itinerarySelectedEvents: LiveData<Event<HomeEvents.ItinerarySelected>> = _itinerarySelectedEvents
    private val _itineraryReloadEvent = MutableLiveData<Event<Unit>>()
    val itineraryReloadEvent: LiveData<Event<Unit>> = _itineraryReloadEvent
    private val _mainItineraryState = MutableLiveData<MainItineraryData>()
    val mainItineraryState: LiveData<MainItineraryData> = _mainItineraryState
    /**
     * The same object as mainItineraryState, exposed under a second name.
     */
    val viewState: LiveData<MainItineraryData> get() = mainItineraryState
    private val _savedTripsRequests = MutableLiveData<Event<Unit>>()
    val savedTripsRequests: LiveData<Event<Unit>> = _savedTripsRequests
    private val _itineraryDataEvents = MutableLiveData<Event<Itinerary>>()
    val itineraryDataEvents: LiveData<Event<Itinerary>> = _itineraryDataEvents
    private val _autoOpenEvents = MutableLiveData<Event<HomeEvents.AutoOpen>>()
    val autoOpenEvents: LiveData<Event<HomeEvents.AutoOpen>> = _autoOpenEvents
    private val _itineraryEvents = MutableLiveData<Event<Itinerary>>()
    val itineraryEvents: LiveData<Event<Itinerary>> = _itineraryEvents
    private val _passcodeMessages = MutableLiveData<Event<Int>>()
    val passcodeMessages: LiveData<Event<Int>> = _passcodeMessages
    /**
     * The Int is a string resource for a user message, or null when only the throwable is
     * reported.
     */
    private val _errorEvents = MutableLiveData<Event<Pair<Int?, Throwable>>>()
    val errorEvents: LiveData<Event<Pair<Int?, Throwable>>> = _errorEvents
    private val _progressEvents = MutableLiveData<Boolean>()
    val progressEvents: LiveData<Boolean> = _progressEvents
    private val _noItineraryEvents = MutableLiveData<Event<Unit>>()
    val noItineraryEvents: LiveData<Event<Unit>> = _noItineraryEvents
    private val _itineraryNameEvents = MutableLiveData<String>()
    val itineraryNameEvents: LiveData<String> = _itineraryNameEvents
    /**
     * Position state of the swipeable card. loadItinerary moves it to the middle or up, and
     * openParentItinerary does nothing while it reports a swipe in progress.
     */
    val swipeManager = MainSwipeManager()

    val parentItineraryId: Long?
        get() = _parentItineraryId
    val didAutoOpen: Boolean
        get() = _didAutoOpen
    val clientSelected: Boolean
        get() = _clientSelected

    init {
        // Observes its own navigation stream for the whole life of the ViewModel. Every navigation
        // clears the parent id, and opening an inspiration also counts as the auto-open, so
        // handleAutoOpen posts nothing afterwards.
        navigationEvents.observeForever { event ->
            if (event.peekContent() is HomeEvents.Navigation.Inspiration) {
                setDidAutoOpen(true)
            }
            setParentItineraryId(null)
        }
    }

    /**
     * Both receiver helpers only forward to MainRepository; the stop() alias below reaches this
     * one.
     */
    fun unregisterReceivers(vararg receivers: BroadcastReceiver) {
        mainRepository.unregisterReceivers(*receivers)
    }

    fun registerReceivers(vararg pairs: Pair<BroadcastReceiver, IntentFilter>) {
        mainRepository.registerReceivers(*pairs)
    }

    /**
     * Logs in with a passcode, showing progress from subscription until the request ends, whether
     * it succeeds or fails.
     */
    fun loginWithPasscode(passcode: String) {
        loginDisposable?.dispose()
        // pair.first is the lookup result and pair.second the success flag; when the flag is
        // false, nothing is posted.
        loginDisposable = mainRepository.loginWithPasscode(passcode)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .doOnSubscribe { showLoadingState() }
            .doFinally { hideLoadingState() }
            .subscribe(
                { pair ->
                    val itinerary = pair.first
                    val success = pair.second
                    if (success) {
                        // An inspiration result goes straight to its page with the second argument
                        // true. Any other result reloads the itinerary from the database and sends
                        // the push token.
                        if (itinerary is LookupResult.InspirationResult) {
                            _navigationEvents.postValue(Event(HomeEvents.Navigation.Inspiration(itinerary.inspiration, true)))
                        } else {
                            // The arguments are fromDb = true, submitRequest = true and
                            // loadedIntentItinerary = false.
                            loadItinerary(true, true, false)
                        }
                    }
                },
                { throwable ->
                    val resId = when {
                        // Maps the failure to a message: an already logged passcode gets its own
                        // text, and HTTP 404 or 410 means an unrecognised passcode. Any other
                        // error posts a null resource with the throwable.
                        throwable is ItineraryObservables.PasscodeAlreadyLoggedException -> R.string.error_passcode_already_logged
                        throwable is GalsatiaApiException &&
                                (throwable.statusCode == 404 || throwable.statusCode == 410) -> R.string.error_passcode_not_recognised
                        else -> null
                    }
                    _errorEvents.postValue(Event(resId to throwable))
                }
            )
    }

    /**
     * Clears the session only when the tutorial has already been shown; otherwise it does nothing.
     */
    fun clearSessionIfTutorialShown() {
        if (galsatiaRepository.isTutorialShown()) {
            galsatiaRepository.clearSession()
        }
    }

    /**
     * Starts a repository sync. Success posts nothing; only a failure reaches errorEvents, with
     * the general loading message.
     */
    fun syncData() {
        syncDisposable?.dispose()
        syncDisposable = mainRepository.sync()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ }, { _errorEvents.postValue(Event(R.string.error_general_loading to it)) })
    }

    /**
     * Decides whether the auto-opening item is due. A missing notification, a missing computed
     * timestamp, or a timestamp of zero or below each ends the method here without effect.
     */
    fun maybeAutoOpen(autoOpeningData: AutoOpeningData) {
        val notification = autoOpeningData.notification ?: return
        val timeStamp =
            notification.computeTimestamp(autoOpeningData.itinerary, autoOpeningData.trigger) ?: return
        if (timeStamp <= 0) return
        // Due means the current time is strictly past the timestamp. For example, a timestamp of
        // 1000 with now at 2000 opens, but the same timestamp with now at 1000 does not.
        val current = LocalDateTime.now().toDate().time
        if (current > timeStamp) {
            // Nothing happens when the itinerary has no autoOpening item, even if the time has
            // passed.
            val poi = autoOpeningData.itinerary.autoOpening
            if (poi != null) {
                LogUtils.logInfo(MainViewModel::class.java, "Auto opening started.")
                // A notification that was never stored is saved before opening
                if (notification.id == -1L) {
                    startAutoOpen(autoOpeningData)
                } else {
                    handleAutoOpen(autoOpeningData)
                }
            }
        }
    }

    /**
     * Marks the notification opened with the current time, saves it, and runs handleAutoOpen only
     * after the save completes. When there is no notification, it returns null and does nothing.
     */
    fun startAutoOpen(autoOpeningData: AutoOpeningData) = autoOpeningData.notification?.let { notification ->
        notification.openedAt = Date().time
        notification.isOpened = true
        autoOpenItineraryDisposable?.dispose()
        autoOpenItineraryDisposable = mainRepository.saveNotification(notification)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe { handleAutoOpen(autoOpeningData) }
    }

    /**
     * Posts the auto-open event once. The flag is set before posting, so later calls do nothing
     * until setDidAutoOpen(false) or a restore clears it.
     */
    fun handleAutoOpen(autoOpeningData: AutoOpeningData) {
        if (!_didAutoOpen) {
            _didAutoOpen = true
            val title = autoOpeningData.title
            // The reference number of the itinerary already on screen wins; the auto-opening
            // itinerary's own number is used only before any state has been posted.
            val refNumber = mainItineraryState.value?.itineraryData?.itinerary?.refNumber ?: autoOpeningData.itinerary.refNumber
            _autoOpenEvents.postValue(
                Event(
                    HomeEvents.AutoOpen(
                        title,
                        refNumber,
                        newlyLogged
                    )
                )
            )
        }
    }

    /**
     * Listens to the itinerary stream and reacts only to the itinerary whose reference number
     * matches the refresh event. The loading flag is turned off when the stream ends, fails or is
     * disposed.
     */
    fun observeItineraryUpdates(event: ItineraryRefreshEvent, submitRequest: Boolean) {
        itineraryUpdateDisposable?.dispose()
        itineraryUpdateDisposable = mainRepository.itinerary2
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .doFinally { _loadingState.postValue(false) }
            .subscribe({ itinerary ->
                if (itinerary.refNumber == event.refNumber) {
                    // A failed refresh shows the unrecognised-itinerary message for 404 or 410 and
                    // a null resource for anything else. The exception message is the status code,
                    // for example "500".
                    if (!event.isSuccess) {
                        val statusCode = event.statusCode
                        val resId = if (statusCode == 404 || statusCode == 410) {
                            R.string.error_itinerary_not_recognised
                        } else {
                            null
                        }
                        _errorEvents.postValue(Event(resId to Exception(event.statusCode.toString())))
                    } else {
                        // On this path the token is sent only when awaitingItineraryUpdate is true
                        // and submitRequest allows it; the flag is cleared either way.
                        if (awaitingItineraryUpdate) {
                            if (submitRequest) {
                                sendFirebaseToken(itinerary)
                            }
                            awaitingItineraryUpdate = false
                        }
                        // Announces the selected itinerary before reloading it. fromDb is left
                        // false, so checkItineraryChanged compares versions.
                        _itinerarySelectedEvents.postValue(Event(HomeEvents.ItinerarySelected(itinerary)))
                        loadItinerary(submitRequest = submitRequest)
                    }
                }
            }, { e -> _errorEvents.postValue(Event(null to e)) })
    }

    /**
     * Keeps the buttons that should show and converts each one to a menu item. The current time is
     * read once, so every button is judged against the same instant.
     */
    fun buildBottomMenu(
        itineraryData: ItineraryData,
        buttonsData: Pair<List<MenuButton>, Boolean>
    ): List<BottomMenuItem> {
        val timeMillis = DateTime().millis
        val itinerary = itineraryData.itinerary

        return buttonsData.first
            .filter { button ->
                when {
                    // Messaging is kept unconditionally when buttonsData.second is true; when it
                    // is false, messaging falls through to isButtonActive like any other button.
                    button.segue == ButtonType.MESSAGING.segue && buttonsData.second -> true
                    button.segue == ButtonType.DESTINATION.segue -> {
                        // For a nested itinerary, the destination button is dropped only when the
                        // nested itinerary explicitly has destinationEnabled == false. A null
                        // nested itinerary or a null flag still leaves the decision to
                        // isButtonActive.
                        if (itinerary.isNested) {
                            val nestedItinerary = itineraryData.nestedItinerary
                            if (nestedItinerary != null && nestedItinerary.destinationEnabled == false) {
                                false
                            } else {
                                isButtonActive(button, itineraryData, timeMillis)
                            }
                        } else {
                            isButtonActive(button, itineraryData, timeMillis)
                        }
                    }
                    else -> isButtonActive(button, itineraryData, timeMillis)
                }
            }
            .map {
                this.toBottomMenuItem(it, itinerary)
            }
    }

    /**
     * Installs a one-shot scroll listener when the tutorial has been shown. The listener removes
     * itself before clearing the do-not-disturb cache, and an existing listener is never replaced.
     */
    fun setupBottomMenuScrollHandler(bottomMenu: BottomMenu) {
        if (galsatiaRepository.isTutorialShown() && bottomMenu.scrollListener == null) {
            bottomMenu.scrollListener = {
                bottomMenu.scrollListener = null
                galsatiaRepository.clearDoNotDisturbCache()
            }
        }
    }

    /**
     * Shows the view only on first launch and then wires the button to clear the session. Inside
     * the listener isFirstLaunch is true, so the expression evaluates to GONE and the click hides
     * the view.
     */
    fun setupPasscodeView(view: View, button: View) {
        val isFirstLaunch = galsatiaRepository.isFirstLaunch()
        view.setVisibility(if (isFirstLaunch) View.VISIBLE else View.GONE)

        if (isFirstLaunch) {
            button.setOnClickListener {
                galsatiaRepository.clearSession()
                view.setVisibility(if (!isFirstLaunch) View.VISIBLE else View.GONE)
            }
        }
    }

    fun setParentItineraryId(parentItineraryId: Long?) {
        _parentItineraryId = parentItineraryId
    }

    fun setClientSelected(clientSelected: Boolean) {
        _clientSelected = clientSelected
    }

    fun setDidAutoOpen(didAutoOpen: Boolean) {
        _didAutoOpen = didAutoOpen
    }

    /**
     * Requests a new passcode using the booking of the current state. The previous request is
     * disposed even when there is no booking, and in that case nothing is sent.
     */
    fun submitFormRequest() {
        formRequestDisposable?.dispose()
        val formRequest = mainItineraryState.value?.itineraryData?.booking
        if (formRequest != null) {
            formRequestDisposable = mainRepository.requestPasscode(
                FormRequest(
                    formRequest.name.orEmpty(),
                    formRequest.email.orEmpty(),
                    formRequest.startDate?.let {
                        formatTimestamp(
                            DateFormats.shortDateFormat,
                            it.toLong(),
                            mainItineraryState.value?.itineraryData?.itinerary?.timeZone
                        )
                    },
                    formRequest.endDate?.let {
                        formatTimestamp(
                            DateFormats.shortDateFormat,
                            it.toLong(),
                            mainItineraryState.value?.itineraryData?.itinerary?.timeZone
                        )
                    },
                    mainItineraryState.value?.itineraryData?.itinerary?.destination ?: "Unknown"
                )
            )
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({
                    _passcodeMessages.postValue(Event(R.string.main_passcode_requested))
                }, { throwable ->
                    _errorEvents.postValue(Event(R.string.error_passcode_request to throwable))
                })
        }
    }

    fun resetDataSource() = mainRepository.clearSharedPreferences()

    /**
     * Entry point for the screen. restoreFromBundle or restoreFromSavedState must run first,
     * because the flags they set steer every branch here.
     */
    fun start(
        newChangeProgressReceiver: ItineraryTaskManager.ItineraryProgressReceiver,
        itineraryUpdateReceiver: BroadcastReceiver,
        submitRequest: Boolean
    ) {
        // The repository is initialised before the receivers are registered and before any load
        // starts.
        galsatiaRepository.initialize()
        registerReceivers(
            newChangeProgressReceiver to ItineraryTaskManager.createIntentFilter(),
            itineraryUpdateReceiver to MyFcmListenerService.ITINERARY_UPDATE_FILTER
        )
        // The unread count is subscribed before the itinerary loads, since toBottomMenuItem reads
        // its current value when the menu is built.
        loadUnreadCount()
        // The first load reads from the database. loadedIntentItinerary is true after a fresh
        // login or a passcode request from settings, which enables the passcode message.
        loadItinerary(true, submitRequest, passcodeRequestedFromSettings || newlyLogged)
        // A fresh login loads clients, using the client selection flag as force; otherwise the
        // loading-state stream is observed without animation.
        if (newlyLogged) {
            loadClients(_clientSelected)
        } else {
            observeLoadingState(false)
        }
        if (!_didAutoOpen) {
            loadAutoOpening()
        }
    }

    /**
     * Each value from the unread count stream updates unreadCount, but the messaging menu item
     * only picks it up on the next menu build.
     */
    fun loadUnreadCount() {
        unreadCountDisposable?.dispose()
        unreadCountDisposable = galsatiaRepository.observeUnreadCount()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ _unreadCount.postValue(it) }, { _errorEvents.postValue(Event(null to it)) })
    }

    /**
     * Chooses where the documents button leads. No documents reports an error; one document with a
     * local asset path opens as a PDF; one with only a web page URL opens as a web page; one with
     * neither reports an error; two or more open the category list.
     */
    fun loadDocuments(itineraryId: Long, category: String) {
        documentsDisposable?.dispose()
        documentsDisposable = mainRepository.getDocuments(itineraryId, category)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ documents ->
                if (documents.isEmpty()) {
                    _errorEvents.postValue(Event(null to Exception("Documents btn clicked but there are no documents.")))
                } else if (documents.size == 1 && !documents[0].asset?.localPath.isNullOrEmpty()) {
                    _navigationEvents.postValue(Event(HomeEvents.Navigation.Document.Pdf(documents[0])))
                } else if (documents.size == 1 && !documents[0].webPageUrl.isNullOrEmpty()) {
                    _navigationEvents.postValue(Event(HomeEvents.Navigation.Document.Webpage(documents[0])))
                } else if (documents.size == 1) {
                    _errorEvents.postValue(
                        Event(
                            null to Exception(
                                "Document asset/localPath and webPageUrl are null."
                            )
                        )
                    )
                } else {
                    _navigationEvents.postValue(Event(HomeEvents.Navigation.Document.Documents(category)))
                }
            }, { _errorEvents.postValue(Event(null to it)) })
    }

    /**
     * Reads the itinerary status and hands each value to maybeAutoOpen, which decides whether
     * anything opens.
     */
    fun loadAutoOpening() {
        userDataDisposable?.dispose()
        userDataDisposable = mainRepository.itineraryStatus
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ autoOpeningData -> maybeAutoOpen(autoOpeningData) }, { e ->
                _errorEvents.postValue(Event(R.string.error_general_loading to e))
            })
    }

    /**
     * Posts the itinerary for client checking only when it has at least one client and force is
     * false. For example, with force true, as after a rename, nothing is posted.
     */
    fun loadClients(force: Boolean) {
        clientsDisposable?.dispose()
        clientsDisposable = mainRepository.itinerary2
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ itinerary ->
                if (!itinerary?.clients.isNullOrEmpty() && !force) {
                    _itineraryDataEvents.postValue(Event(itinerary))
                }
            }, { _errorEvents.postValue(Event(null to it)) })
    }

    /**
     * Navigates to the inspiration only when both the resource data and its content are present;
     * otherwise it posts an error without a message resource.
     */
    fun loadInspirations() {
        inspirationDisposable?.dispose()
        inspirationDisposable = mainRepository.inspirations
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ resource ->
                val inspiration = resource.data
                if (inspiration != null && inspiration.content != null) {
                    _navigationEvents.postValue(Event(HomeEvents.Navigation.Inspiration(inspiration)))
                } else {
                    _errorEvents.postValue(Event(null to Exception("Inspiration not found")))
                }
            }, { _errorEvents.postValue(Event(null to it)) })
    }

    /**
     * Maps each weather result to a navigation target: no data becomes Outdated, one forecast
     * becomes Item, and several become List together with their temperature scale.
     */
    fun loadWeather() {
        weatherDisposable?.dispose()
        weatherDisposable = mainRepository.weatherForecast
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ result ->
                val event = when (result) {
                    WeatherResult.NoData -> HomeEvents.Navigation.Weather.Outdated
                    is WeatherResult.Single -> HomeEvents.Navigation.Weather.Item(result.forecast)
                    is WeatherResult.Multiple -> HomeEvents.Navigation.Weather.List(result.forecasts, result.temperatureScale)
                }
                _navigationEvents.postValue(Event(event))
            }, { _errorEvents.postValue(Event(R.string.error_weather_loading to it)) })
    }

    /**
     * Opens the day plan when the itinerary has dailies. withPassword is passed through to the
     * navigation event unchanged.
     */
    fun loadDailies(withPassword: Boolean) {
        dailiesDisposable?.dispose()
        dailiesDisposable = mainRepository.itineraryWithDailiesFlag
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ pair ->
                val (dailiesAvailable, itinerary) = pair
                if (dailiesAvailable) {
                    // Start and end dates are multiplied by 1000 before DayUtils.dayNumber
                    // computes the day; for example, 1_700_000 becomes 1_700_000_000.
                    val dayNumber = DayUtils.dayNumber(
                        itinerary.startDate * 1000,
                        itinerary.endDate * 1000,
                        itinerary.timeZone
                    )
                    _navigationEvents.postValue(
                        Event(
                            HomeEvents.Navigation.Daily(
                                withPassword,
                                itinerary,
                                dayNumber
                            )
                        )
                    )
                } else {
                    _errorEvents.postValue(Event(null to Exception("No dailies for itinerary")))
                }
            }, { _errorEvents.postValue(Event(null to it)) })
    }

    /**
     * Loads the itinerary together with its menu buttons, carousel and background-location flag,
     * builds the full screen state and posts it. fromDb and submitRequest control the database
     * cleanup and the token send.
     */
    fun loadItinerary(fromDb: Boolean = false, submitRequest: Boolean, loadedIntentItinerary: Boolean = false) {
        loadItineraryDisposable?.dispose()

        loadItineraryDisposable =
            mainRepository.itineraryData
                .flatMap { itineraryData ->
                    Singles.zip(
                        galsatiaRepository.getMenuButtons(itineraryData.itinerary.id.toLong()),
                        galsatiaRepository.loadCarousel(itineraryData.itinerary),
                        mainRepository.askedForBackgroundLocationPermission()
                    )
                        .map { data ->
                            LoadItineraryData(
                                itineraryData,
                                data.first,
                                data.second,
                                data.third
                            )
                        }
                }
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({

                    val itineraryData = it.itineraryData
                    val pair = it.buttonsData
                    val carouselItineraries = it.carouselItineraries

                    // A load from the database clears the stored reference number and, when
                    // allowed, sends the push token for that itinerary.
                    if (fromDb) {
                        galsatiaRepository.clearRefNumber(itineraryData.itinerary.refNumber)
                        if (submitRequest) {
                            sendFirebaseToken(itineraryData.itinerary)
                        }
                    }
                    // Must run before the new state is posted, because it compares against the
                    // state currently held in mainItineraryState.
                    checkItineraryChanged(fromDb, itineraryData)
                    val bottomMenu = buildBottomMenu(itineraryData, pair)
                    // With carousel items, the card sits in the middle, gestures are on and the
                    // intro does not animate. Without them, the card moves up, gestures are off
                    // and the intro animates only after a fresh login.
                    val mainItinerary = if (carouselItineraries.isNotEmpty()) {
                        swipeManager.setMiddle()
                        MainItineraryData(
                            itineraryData,
                            bottomMenu,
                            carouselItineraries,
                            shouldAnimate = false,
                            shouldSetGestureListener = true,
                            hasAnyGpsNotifications = itineraryData.hasAnyGpsNotifications,
                            askedForBackgroundLocationPermission = it.askedForBackgroundLocationPermission
                        )
                    } else {
                        swipeManager.swipeUp()
                        MainItineraryData(
                            itineraryData,
                            bottomMenu,
                            null,
                            newlyLogged,
                            false,
                            itineraryData.hasAnyGpsNotifications,
                            it.askedForBackgroundLocationPermission
                        )
                    }
                    _mainItineraryState.postValue(
                        mainItinerary
                    )
                    // The passcode message is considered only for loads flagged
                    // loadedIntentItinerary.
                    showPasscodeRequestState(
                        loadedIntentItinerary,
                        itineraryData,
                        itineraryData.booking
                    )
                    // Every successful load ends with a refresh event.
                    reloadItinerary()
                }) {
                    _errorEvents.postValue(Event(null to it))
                }
    }

    /**
     * Posts a reload event when loading from the database or when no itinerary is on screen yet;
     * otherwise only when updatedAt or version changed. For example, version 3 on screen and
     * version 4 loaded triggers it, while equal values do not.
     */
    fun checkItineraryChanged(fromDb: Boolean, itineraryData: ItineraryData) {
        val itinerary = mainItineraryState.value?.itineraryData?.itinerary
        if (!fromDb && itinerary != null) {
            if (itinerary.updatedAt != itineraryData.itinerary.updatedAt ||
                itinerary.version != itineraryData.itinerary.version
            ) {
                _itineraryReloadEvent.postValue(Event(Unit))
            }
        } else {
            _itineraryReloadEvent.postValue(Event(Unit))
        }
    }

    /**
     * Shows a passcode message only for a stay itinerary that requires a passcode and has a
     * booking whose passcode was not yet sent. The text depends on whether the passcode was
     * already requested.
     */
    fun showPasscodeRequestState(loadedIntentItinerary: Boolean, itineraryData: ItineraryData, booking: Booking?) {
        if (loadedIntentItinerary) {
            if (itineraryData.stayState?.passcodeRequired == true &&
                itineraryData.itinerary.type == "stay" &&
                booking != null && !booking.passcodeSent
            ) {
                _passcodeMessages.postValue(
                    Event(
                        if (booking.passcodeRequested) R.string.main_passcode_requested
                        else R.string.main_passcode_not_requested
                    )
                )
            }
        }
    }

    /**
     * Switches to the given itinerary and navigates back on success. The Back event also clears
     * the parent id through the observer in init.
     */
    fun loadItineraryById(itineraryId: Long) {
        switchItineraryDisposable?.dispose()

        switchItineraryDisposable = galsatiaRepository.switchItinerary(itineraryId, null, true)
            .subscribeOn(schedulersProvider.ioScheduler).observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                _navigationEvents.postValue(
                    Event(
                        HomeEvents.Navigation.Back
                    )
                )
            }) {
                _errorEvents.postValue(Event(R.string.error_itinerary_switch to it))
            }
    }

    /**
     * Handles back and is ignored while a swipe is in progress. With a parent id it switches to
     * the parent; otherwise it posts the last itinerary's reference number, or the no-itinerary
     * event when there is none or the lookup fails.
     */
    fun openParentItinerary() {
        if (!swipeManager.isSwiping()) {
            val id = _parentItineraryId
            if (id != null) {
                loadItineraryById(id)
            } else {
                itineraryLookupDisposable?.dispose()
                itineraryLookupDisposable = galsatiaRepository.getLastItinerary()
                    .subscribeOn(schedulersProvider.ioScheduler)
                    .observeOn(schedulersProvider.mainScheduler)
                    .subscribe({ resource ->
                        val itinerary = resource.data
                        if (itinerary != null) {
                            // Only the reference number is posted as the trip code to open; the
                            // itinerary itself is not switched here.
                            _itineraryNameEvents.postValue(itinerary.refNumber)
                        } else {
                            _noItineraryEvents.postValue(Event(Unit))
                        }
                    }, { _noItineraryEvents.postValue(Event(Unit)) })
            }
        }
    }

    /**
     * Opens the journal of the current itinerary at the day number computed from its dates, scaled
     * by 1000 as in loadDailies.
     */
    fun observeItineraryOpened() {
        postsDisposable?.dispose()

        postsDisposable = mainRepository.itinerary2
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ itinerary ->
                val firstDay =
                    DayUtils.dayNumber(itinerary.startDate * 1000, itinerary.endDate * 1000, itinerary.timeZone)
                _navigationEvents.postValue(
                    Event(HomeEvents.Navigation.Journal(itinerary.id.toLong(), firstDay))
                )
            }, { _errorEvents.postValue(Event(null to it)) })
    }

    /**
     * Forwards each boolean from the itinerary alerts stream to loadingState; shouldAnimate is
     * passed through to the repository.
     */
    fun observeLoadingState(shouldAnimate: Boolean) {
        loadingStateDisposable?.dispose()
        loadingStateDisposable = mainRepository.observeItineraryAlerts(shouldAnimate)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                _loadingState.postValue(it)

            }) {
                _errorEvents.postValue(Event(null to it))
            }
    }

    /**
     * Posts every itinerary from the stream as a client selection event.
     */
    fun handleSelectedItinerary() {
        selectedItineraryDisposable?.dispose()
        selectedItineraryDisposable = mainRepository.itinerary2
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ itinerary ->
                _itineraryEvents.postValue(Event(itinerary))
            }, { throwable -> _errorEvents.postValue(Event(null to throwable)) })
    }

    /**
     * Logs a screen view, asks for a refresh when an itinerary is already on screen, and always
     * posts a reload event.
     */
    fun onScreenResumed() {
        mainRepository.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_main_activity_name
        )
        if (mainItineraryState.value?.itineraryData?.itinerary != null) {
            reloadItinerary()
        }

        _itineraryReloadEvent.postValue(Event(Unit))
    }

    /**
     * Only posts a refresh event. Unlike the overload below, it loads no data.
     */
    fun reloadItinerary() {
        _refreshEvents.postValue(Event(Unit))
    }

    /** The itinerary was updated in the background: reload it, resending the push token if possible. */
    fun reloadItinerary(playServicesAvailable: Boolean) = loadItinerary(true, playServicesAvailable)

    fun openAllTrips() = _savedTripsRequests.postValue(Event(Unit))

    fun markBackgroundLocationAsked() = mainRepository.markBackgroundLocationAsked()

    fun onLocationPermissionGranted() = mainRepository.onLocationPermissionGranted()

    // The names MainActivity uses.
    val refreshDialogVisible get() = loadingState
    /**
     * These aliases map other names onto the streams above. For example, tripsChanged is
     * itinerarySelectedEvents, errorMessages carries the passcode messages, and loadingErrors is
     * errorEvents.
     */
    val tripsChanged get() = itinerarySelectedEvents
    val reloadImages get() = itineraryReloadEvent
    val clientCheck get() = itineraryDataEvents
    val inspirationEvents get() = autoOpenEvents
    val clientSelection get() = itineraryEvents
    val errorMessages get() = passcodeMessages
    val loadingErrors get() = errorEvents
    val loading get() = progressEvents
    val backPressed get() = noItineraryEvents
    val tripCodeToOpen get() = itineraryNameEvents
    /**
     * init and restoreState fill the flags that start() depends on, so one of them must run before
     * start().
     */
    fun init(bundle: BundleData) = restoreFromBundle(bundle)
    fun restoreState(saved: SavedStateData) = restoreFromSavedState(saved)
    fun stop(vararg receivers: BroadcastReceiver) = unregisterReceivers(*receivers)
    fun submitPasscode(passcode: String) = loginWithPasscode(passcode)
    fun skipMenuOnboarding() = clearSessionIfTutorialShown()
    fun onItineraryRefresh(event: ItineraryRefreshEvent, submitRequest: Boolean) = observeItineraryUpdates(event, submitRequest)
    fun showMenuOnboarding(bottomMenu: BottomMenu) = setupBottomMenuScrollHandler(bottomMenu)
    fun setupOnboarding(view: View, button: View) = setupPasscodeView(view, button)
    fun requestPasscodeAgain() = submitFormRequest()
    /**
     * refresh passes force as the shouldAnimate argument of observeLoadingState.
     */
    fun refresh(force: Boolean) = observeLoadingState(force)
    fun onBackPressed() = openParentItinerary()
    fun onResume() = onScreenResumed()
    fun logEvent(eventResId: Int, labelResId: Int) = sendAnalyticsEventWithLabel(eventResId, labelResId)
    /**
     * Two overloads are named updateClientName. This four-argument alias reaches the one that
     * updates the client name, while the two-argument one below renames the itinerary and sends an
     * empty name for null.
     */
    fun saveFriendlyName(clientName: String, name: String, refNumber: String, itineraryId: Long) = updateClientName(clientName, name, refNumber, itineraryId)
    fun updateClientName(itineraryId: Long, name: String?) = updateItineraryName(itineraryId, name.orEmpty())

    /** The countdown opens the day plan of today. */
    fun onTimerClicked(itineraryId: Long) = loadDailies(true).also { LogUtils.logInfo(MainViewModel::class.java, "Timer of $itineraryId clicked") }

    /**
     * Loads dailies without password only when the brief download task reports progress of exactly
     * 100; an absent task or any other value does nothing.
     */
    fun onDownloadProgress(id: Long) {
        mainRepository.getBriefDownloadTask(id)?.let {
            if (it.progress == 100) {
                loadDailies(false)
            }
        }
    }

    /**
     * Progress around the passcode login is reported through progressEvents.
     */
    private fun showLoadingState() {
        _progressEvents.postValue(true)
    }

    private fun hideLoadingState() {
        _progressEvents.postValue(false)
    }

    /**
     * The label is supplied lazily from the destination in the current state, which is null when
     * nothing is loaded.
     */
    fun sendAnalyticsEventWithLabel(eventResId: Int, labelResId: Int) {
        mainRepository.sendAnalyticsEvent(eventResId, labelResId) { _ ->
            mainItineraryState.value?.itineraryData?.itinerary?.destination
        }
    }

    /**
     * Success posts nothing; only a failure shows the name update message.
     */
    fun updateClientName(clientName: String, name: String, refNumber: String, itineraryId: Long) {
        clientUpdateDisposable?.dispose()
        clientUpdateDisposable = mainRepository.updateClientName(clientName, name, refNumber, itineraryId)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ }, { _errorEvents.postValue(Event(R.string.error_name_update to it)) })
    }

    /**
     * After a successful rename the client is marked selected, so a later start() passes force =
     * true to loadClients.
     */
    fun updateItineraryName(itineraryId: Long, name: String) {
        nameUpdateDisposable?.dispose()
        nameUpdateDisposable = mainRepository.updateName(itineraryId, name)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ setClientSelected(true) }, { _errorEvents.postValue(Event(R.string.error_name_update to it)) })
    }

    /**
     * Registers the push token for the itinerary's reference number, locale and passcode. A newer
     * call disposes an unfinished earlier one.
     */
    fun sendFirebaseToken(itinerary: Itinerary) {
        firebaseTokenDisposable?.dispose()
        firebaseTokenDisposable = galsatiaRepository.sendFirebaseToken(
            itinerary.refNumber,
            itinerary.locale,
            itinerary.passcode
        )
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ }, { _errorEvents.postValue(Event(R.string.error_firebase_token_send to it)) })
    }

    /**
     * Turns one button into a menu item. Messaging gets the unread count known at build time, or 0
     * if none has arrived yet; every other segue gets a type, an action closure over the itinerary
     * and, for some segues, a Completed default state.
     */
    fun toBottomMenuItem(button: MenuButton, itinerary: Itinerary): BottomMenuItem {
        return if (button.segue == ButtonType.MESSAGING.segue) {
            BottomMenuItem.Messaging(
                button.label,
                mainRepository.getLocalizedString(button.textKey),
                unreadCount.value ?: 0
            ) { _navigationEvents.postValue(Event(HomeEvents.Navigation.Messages)) }
        } else {
            // A segue not listed here becomes an OTHER item whose action does nothing.
            val buttonData = when (button.segue) {

                ButtonType.SUMMARY.segue -> ButtonData(
                    type = ButtonType.SUMMARY,
                    defaultState = ButtonState.Completed,
                    action = { _navigationEvents.postValue(Event(HomeEvents.Navigation.Summary(itinerary.id.toLong()))) }
                )

                ButtonType.GALLERY.segue -> ButtonData(
                    type = ButtonType.GALLERY,
                    action = { _navigationEvents.postValue(Event(HomeEvents.Navigation.Gallery(false))) }
                )

                ButtonType.DAILY.segue -> ButtonData(
                    type = ButtonType.DAILY,
                    defaultState = ButtonState.Completed,
                    action = { loadDailies(false) }
                )

                // The two document buttons differ only in the category string they pass to
                // loadDocuments.
                ButtonType.TRAVEL.segue -> ButtonData(
                    type = ButtonType.TRAVEL,
                    action = { loadDocuments(itinerary.id.toLong(), "TRAVEL_DOC") }
                )

                ButtonType.DESTINATION.segue -> ButtonData(
                    type = ButtonType.DESTINATION,
                    action = { loadDocuments(itinerary.id.toLong(), "DESTINATION_DOC") }
                )

                // The posts button opens the journal through observeItineraryOpened rather than
                // navigating directly.
                ButtonType.POSTS.segue -> ButtonData(
                    type = ButtonType.POSTS,
                    action = { observeItineraryOpened() }
                )

                ButtonType.POI_LIST.segue -> ButtonData(
                    type = ButtonType.POI_LIST,
                    defaultState = ButtonState.Completed,
                    action = { _navigationEvents.postValue(Event(HomeEvents.Navigation.Poi(itinerary.id.toLong()))) }
                )

                ButtonType.MAP.segue -> ButtonData(
                    type = ButtonType.MAP,
                    action = { _navigationEvents.postValue(Event(HomeEvents.Navigation.Download(itinerary))) }
                )

                ButtonType.WEATHER.segue -> ButtonData(
                    type = ButtonType.WEATHER,
                    action = { loadWeather() }
                )

                ButtonType.FLIGHTS.segue -> ButtonData(
                    type = ButtonType.FLIGHTS,
                    defaultState = ButtonState.Completed,
                    action = { _navigationEvents.postValue(Event(HomeEvents.Navigation.Flights(itinerary.id.toLong()))) }
                )

                ButtonType.INSPIRATION.segue -> ButtonData(
                    type = ButtonType.INSPIRATION,
                    action = { loadInspirations() }
                )

                ButtonType.DIRECTORY.segue -> ButtonData(
                    type = ButtonType.DIRECTORY,
                    action = { _navigationEvents.postValue(Event(HomeEvents.Navigation.Directory(itinerary.id.toLong()))) }
                )

                ButtonType.VOUCHERS.segue -> ButtonData(
                    type = ButtonType.VOUCHERS,
                    action = { _navigationEvents.postValue(Event(HomeEvents.Navigation.Vouchers(itinerary.id.toLong()))) }
                )

                ButtonType.ACTIVITIES.segue -> ButtonData(
                    type = ButtonType.ACTIVITIES,
                    action = { _navigationEvents.postValue(Event(HomeEvents.Navigation.DailyActivities(itinerary.id.toLong()))) }
                )

                ButtonType.HOTEL_INFO.segue -> ButtonData(
                    type = ButtonType.HOTEL_INFO,
                    defaultState = ButtonState.Completed,
                    action = { _navigationEvents.postValue(Event(HomeEvents.Navigation.Hotel(itinerary.id.toLong()))) }
                )

                ButtonType.DO_NOT_DISTURB.segue -> ButtonData(
                    type = ButtonType.DO_NOT_DISTURB,
                    defaultState = ButtonState.Completed,
                    action = { _navigationEvents.postValue(Event(HomeEvents.Navigation.DoNotDisturb(itinerary.id.toLong()))) }
                )

                else -> ButtonData(
                    type = ButtonType.OTHER,
                    action = { }
                )
            }

            BottomMenuItem.Standard(
                buttonData.type,
                button.label,
                mainRepository.getLocalizedString(button.textKey),
                buttonData.defaultState,
                buttonData.action
            )
        }
    }

    /**
     * Disposes every subscription field held by this class.
     */
    override fun onCleared() {
        super.onCleared()
        loadItineraryDisposable?.dispose()
        unreadCountDisposable?.dispose()
        refreshDisposable?.dispose()
        carouselDisposable?.dispose()
        nameUpdateDisposable?.dispose()
        clientUpdateDisposable?.dispose()
        dailiesDisposable?.dispose()
        documentsDisposable?.dispose()
        postsDisposable?.dispose()
        weatherDisposable?.dispose()
        inspirationDisposable?.dispose()
        itineraryUpdateDisposable?.dispose()
        clientsDisposable?.dispose()
        userDataDisposable?.dispose()
        loadingStateDisposable?.dispose()
        loginDisposable?.dispose()
        syncDisposable?.dispose()
        selectedItineraryDisposable?.dispose()
        formRequestDisposable?.dispose()
        autoOpenItineraryDisposable?.dispose()
        firebaseTokenDisposable?.dispose()
        switchItineraryDisposable?.dispose()
        itineraryLookupDisposable?.dispose()
    }
}
