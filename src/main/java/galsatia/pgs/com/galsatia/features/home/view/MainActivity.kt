/*
 * Home screen for one itinerary, showing its background and logo images, its title or a passcode
 * entry, a countdown or stay timer, a bottom menu, a left drawer of settings and previous trips,
 * and, when present, a right drawer of nested itineraries. Most decisions come from MainViewModel:
 * registerObservers subscribes to its LiveData streams, turning navigation events into activity
 * launches and view-state emissions into view updates, while SavedTripsViewModel fills the drawer
 * and handles trip switching. onCreate must register observers and create compositeDisposable
 * before it builds views and calls viewModel.start, and it goes to login when the itinerary id is
 * not positive. Swipe states from viewModel.swipeManager drive the margin and translation
 * animations that move the drawer layout and main container, and the companion helpers build the
 * intents whose extras onCreate reads back.
 */
package galsatia.pgs.com.galsatia.features.home.view

import app.adapters.BottomMenuAdapter
import app.adapters.ClientsListAdapter
import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.animation.PausableTranslateAnimation
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import app.itinerarydata.ItineraryData
import dialogs.DialogManager
import downloads.DownloadActions as DownloadLauncher
import events.HomeEvents
import ui.helpers.ObservingTextWatcher
import ui.helpers.HtmlUtils
import ui.helpers.ViewUtils
import ui.helpers.hideKeyboard
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.itinerary.ui.ItineraryIdActivity
import app.itinerary.ui.WindowDecorActivity
import javax.inject.Inject
import listeners.GestureListener
import listeners.RightDrawerListener
import app.itinerary.buttons.ItineraryButtons
import network.NetworkMonitor
import app.resource.Resource
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permissions.LocationPermissions
import app.ui.dialog.ProgressDialog
import app.events.ItineraryRefreshEvent
import app.rx.SimpleObserver
import app.rx.SimpleSingleObserver
import stay.TripModelState
import app.itinerary.ItineraryTaskManager
import app.share.ShareUtils
import app.ui.ToolbarUtils
import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import galsatia.pgs.com.galsatia.components.drawer.DrawerAdapter
import galsatia.pgs.com.galsatia.components.services.downloaders.events.DownloadErrorEvent
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListActivity
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryListActivity
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VouchersListActivity
import galsatia.pgs.com.galsatia.features.dnd.view.DoNotDisturbActivity
import galsatia.pgs.com.galsatia.features.documents.activity.DocumentsActivity
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.features.faq.FaqTermsAboutActivity
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity
import galsatia.pgs.com.galsatia.features.gallery.view.GalleryActivity
import galsatia.pgs.com.galsatia.features.home.view.custom.TimerView
import galsatia.pgs.com.galsatia.features.hotelinfo.HotelInfoActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity
import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity
import galsatia.pgs.com.galsatia.features.poilist.PoiListActivity
import galsatia.pgs.com.galsatia.features.settings.view.SettingsActivity
import galsatia.pgs.com.galsatia.features.summary.SummaryActivity
import galsatia.pgs.com.galsatia.features.trips.SavedTripsActivity
import galsatia.pgs.com.galsatia.features.trips.SavedTripsViewModel
import galsatia.pgs.com.galsatia.features.trips.options
import galsatia.pgs.com.galsatia.features.trips.referenceCode
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherActivity
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherItemActivity
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import java.util.TreeMap

/**
 * Also serves as the item click listener for the left drawer list, which initDrawer wires to this
 * activity.
 */
class MainActivity : WindowDecorActivity(), AdapterView.OnItemClickListener {

    /**
     * Single accessor for the inherited itineraryHolder, used for image loading, the download
     * task, the current id and clearing the session.
     */
    private fun itinerarySession() = itineraryHolder

    /**
     * The viewModels delegates below build their view models lazily with these factories on first
     * access, so injection must be done before onCreate first touches viewModel or tripsViewModel.
     */
    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<MainViewModel>
    @Inject
    lateinit var tripsViewModelInjectionFactory: ViewModelFactory<SavedTripsViewModel>
    @Inject
    lateinit var downloadTaskManager: ItineraryTaskManager

    private val viewModel: MainViewModel by viewModels { viewModelInjectionFactory }

    private val tripsViewModel: SavedTripsViewModel by viewModels { tripsViewModelInjectionFactory }

    /**
     * Created in onCreate before the early return for a missing itinerary, so onDestroy can always
     * dispose it; holds the header, logo and background image subscriptions.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Set once the intro animation has been started and saved in the instance state, so a
     * recreated activity does not play the intro again.
     */
    private var animationFinished = false
    /**
     * Right-drawer listener that updateDrawer adds at most once; onDestroy removes it from the
     * drawer layout and clears it.
     */
    private var drawerListener: RightDrawerListener? = null
    private var loadingDialog: ProgressDialog? = null
    /**
     * Error dialog from showErrorDialog; it is kept so a second error is ignored while one is
     * showing and so dismissDialogs can close it.
     */
    private var dialog: AlertDialog? = null
    private var drawerAdapter: DrawerAdapter? = null
    /**
     * Ten slots, of which prepareIntroAnimation fills indexes 0 to 5; animateViewsIn uses at most
     * six views, so its keys stay inside the filled range.
     */
    private var translateAnimations: Array<PausableTranslateAnimation?>? = null
    private lateinit var gestureListener: GestureListener
    /**
     * Stays null until a view state enables gestures, and dispatchTouchEvent treats a null
     * detector as not handling the touch.
     */
    private var gestureDetector: GestureDetectorCompat? = null
    /**
     * Starts empty; its items are replaced from each view state and its badge from the unread
     * count.
     */
    private val menuAdapter = BottomMenuAdapter(emptyList())
    private fun readItineraryId() = itineraryId
    /**
     * Progress receiver handed to viewModel.start and viewModel.stop; it reports the current
     * itinerary id and refreshes the bottom menu once a download finishes.
     */
    private val timerCallback = object : ItineraryTaskManager.ItineraryProgressReceiver() {

        override fun getItineraryId(): Long {
            return itineraryId
        }

        override fun onDownloadFinished() {
            updateBottomMenu()
        }
    }

    /**
     * Reloads only when the broadcast names the itinerary currently in the session; an intent
     * without the extra reads as id 0.
     */
    private val itineraryReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // checkPlayServices runs on each matching broadcast, so a missing Play Services
            // install can show its dialog or finish the activity from here.
            if (intent.getLongExtra("INTENT_ITINERARY_ID", 0) == itinerarySession().currentItineraryId()) {
                viewModel.reloadItinerary(
                    playServicesAvailable = checkPlayServices()
                )
            }
        }
    }

    /**
     * Slides the drawer layout down by home_main_card_margin over 300 ms while the main container
     * moves up by the top inset over 150 ms, both after the given delay. The early return on a
     * non-zero top margin keeps a second call from restarting the motion once the drawer is
     * already lowered.
     */
    private fun animateDrawerIn(delay: Long = 1000) {
        val layoutParams: FrameLayout.LayoutParams = findViewById<DrawerLayout>(R.id.drawer_layout).layoutParams as FrameLayout.LayoutParams
        if (layoutParams.topMargin != 0) return
        val fadeAnimation = object : Animation() {

            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                val params =
                    findViewById<DrawerLayout>(R.id.drawer_layout).layoutParams as FrameLayout.LayoutParams
                // The margin is recomputed from the full dimension on every frame, so with a 40 px
                // margin it is 20 px at interpolatedTime 0.5 and exactly 40 px at the end.
                params.topMargin = (resources.getDimensionPixelSize(R.dimen.home_main_card_margin) * interpolatedTime).toInt()
                findViewById<DrawerLayout>(R.id.drawer_layout).layoutParams = params
            }
        }
        fadeAnimation.duration = 300
        fadeAnimation.startOffset = delay
        findViewById<DrawerLayout>(R.id.drawer_layout).startAnimation(fadeAnimation)
        // Runs alongside the margin animation on the container, with the same start offset so both
        // start together.
        val animation = object : Animation() {

            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                setContainerOffset(interpolatedTime, true)
            }
        }
        animation.duration = 150
        animation.startOffset = delay
        findViewById<ConstraintLayout>(R.id.main_container).startAnimation(animation)
    }

    /**
     * Reverse of animateDrawerIn, taking the drawer margin from full back to zero and the
     * container offset back to zero, both over 150 ms and with no delay or guard.
     */
    private fun animateDrawerOut() {
        val animation: Animation = object : Animation() {

            override fun applyTransformation(ratio: Float, t: Transformation) {
                val params = findViewById<DrawerLayout>(R.id.drawer_layout).layoutParams as FrameLayout.LayoutParams
                // With a 40 px margin, ratio 0.25 gives 40 - 10 = 30 px and ratio 1 gives 0.
                params.topMargin = resources.getDimensionPixelSize(R.dimen.home_main_card_margin) - (resources.getDimensionPixelSize(
                    R.dimen.home_main_card_margin
                ) * ratio).toInt()
                findViewById<DrawerLayout>(R.id.drawer_layout).layoutParams = params
            }
        }
        animation.duration = 150
        findViewById<DrawerLayout>(R.id.drawer_layout).startAnimation(animation)
        val animation2: Animation = object : Animation() {

            override fun applyTransformation(ratio: Float, t: Transformation) {
                setContainerOffset(ratio, false)
            }
        }
        animation2.duration = 150
        findViewById<ConstraintLayout>(R.id.main_container).startAnimation(animation2)
    }

    /**
     * Each document event shape goes to its own screen. Pdf events must carry an asset, whose url
     * and localPath are handed to the viewer, while the Documents case passes the whole list with
     * this activity's itinerary id.
     */
    private fun handleDocumentEvent(event: HomeEvents.Navigation.Document) {
        when (event) {
            is HomeEvents.Navigation.Document.Pdf -> MainPdfActivity.start(
                this@MainActivity,
                event.document.name,
                event.document.asset!!.url,
                event.document.asset!!.localPath
            )
            is HomeEvents.Navigation.Document.Webpage -> HtmlUtils.openWebpage(
                this@MainActivity,
                event.document.webpageUrl,
                event.document.name
            )
            is HomeEvents.Navigation.Document.Documents -> DocumentsActivity.start(this@MainActivity, this@MainActivity.itineraryId, event.documents)
        }
    }

    /**
     * Outdated forecasts only show an information message; a single forecast opens its own screen
     * by location id, and a list is copied into an ArrayList for WeatherActivity.start along with
     * the city name.
     */
    private fun handleWeatherEvent(event: HomeEvents.Navigation.Weather) {
        when (event) {
            is HomeEvents.Navigation.Weather.Outdated -> DialogManager.getInstance().showMessage(
                getString(R.string.weather_outdated_title),
                getString(R.string.weather_outdated_message),
                getString(R.string.ok),
                null,
                this
            )
            is HomeEvents.Navigation.Weather.Item -> WeatherItemActivity.start(
                this,
                event.forecast.locationId,
                event.forecast.cityName,
                this@MainActivity.itineraryId
            )
            is HomeEvents.Navigation.Weather.List -> WeatherActivity.start(
                this,
                this@MainActivity.itineraryId,
                ArrayList(event.forecasts),
                event.cityName
            )
        }
    }

    /**
     * The screen is started before the optional drawer close so that the transition override in
     * closeDrawerWithTransition applies to this start.
     */
    private fun openDailyActivity(flag: Boolean, itinerary: Itinerary, day: Int) {
        DailyActivity.start(this, itinerary.id, day, null, itinerary.hideDays)
        if (flag) closeDrawerWithTransition()
    }

    /**
     * Same order as openDailyActivity: start first, then the optional transition override and
     * drawer close.
     */
    private fun openGallery(flag: Boolean) {
        GalleryActivity.start(this@MainActivity, this@MainActivity.itineraryId)
        if (flag) {
            closeDrawerWithTransition()
        }
    }

    /**
     * overridePendingTransition affects the activity start made just before it, which is why
     * callers invoke this after starting a screen; it closes the right drawer.
     */
    private fun closeDrawerWithTransition() {
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out)
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(findViewById<View>(R.id.right_drawer))
    }

    /**
     * Defers the background load until the image view has a non-zero width and height, then
     * removes the listener so the load runs only once per call.
     */
    private fun loadItineraryImage() {
        findViewById<ImageView>(R.id.itinerary_bg_iv).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                if (findViewById<ImageView>(R.id.itinerary_bg_iv).width > 0 && findViewById<ImageView>(R.id.itinerary_bg_iv).height > 0) {
                    ViewUtils.removeOnGlobalLayoutListener(findViewById<ImageView>(R.id.itinerary_bg_iv), this)
                    // The request is built off the main thread and applied on it;
                    // ItineraryImageObserver adds the subscription to compositeDisposable.
                    itinerarySession().images()
                        .loadBackground(true, this@MainActivity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ItineraryImageObserver(this@MainActivity))
                }
            }
        })
    }

    /**
     * setContentView must come first because every later findViewById depends on it;
     * initShareButton throws if the layout lacks a share button, and initDrawer runs last.
     */
    private fun initViews() {
        setContentView(R.layout.activity_main)
        TransparencyTool.setupTransparency(window, findViewById<ConstraintLayout>(R.id.main_container))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        initShareButton()
        findViewById<TimerView>(R.id.timerView).setup()
        // Shows the submit button only while the passcode text is not blank and the re-request
        // button only while it is; input of only spaces counts as blank.
        findViewById<EditText>(R.id.main_passcode_input).addTextChangedListener(object :
            ObservingTextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                findViewById<EditText>(R.id.main_passcode_input).text?.let {
                    findViewById<TextView>(R.id.main_passcode_submit_button).visibility =
                        if (it.isBlank()) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.main_passcode_rerequest_button).visibility =
                        if (it.isBlank()) View.VISIBLE else View.GONE
                }
            }
        })
        findViewById<TextView>(R.id.main_passcode_submit_button).setOnClickListener {
            hideKeyboard()
            // The raw text is submitted without trimming.
            viewModel.submitPasscode(findViewById<EditText>(R.id.main_passcode_input).text.toString())
        }
        findViewById<TextView>(R.id.main_passcode_rerequest_button).setOnClickListener {
            viewModel.requestPasscodeAgain()
        }
        findViewById<BottomMenu>(R.id.bottom_menu).setupAdapter(menuAdapter)
        initDrawer()
    }

    /**
     * Forwards the slide offset of every drawer except the right one to the swipe manager, wires
     * the menu button to toggle the start drawer, and asks tripsViewModel to reload so the
     * previousTrips observer can fill the list. All drawers are closed at the end.
     */
    private fun initDrawer() {
        LogUtils.logInfo(MainActivity::class.java, "Init drawer")
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(object :
            DrawerLayout.SimpleDrawerListener() {

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                if (drawerView.id != findViewById<View>(R.id.right_drawer).id) {
                    viewModel.swipeManager.onDrawerSlide(slideOffset)
                }
                super.onDrawerSlide(drawerView, slideOffset)
            }
        })
        findViewById<ImageView>(R.id.menu_button).setOnClickListener {
            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START)
            } else {
                drawer.closeDrawer(GravityCompat.START)
            }
        }
        // The adapter exists before the reload's results arrive through the previousTrips
        // observer, which calls setItems on it.
        drawerAdapter = DrawerAdapter(this, false)
        tripsViewModel.reload()
        findViewById<ListView>(R.id.drawer_list).adapter = drawerAdapter
        findViewById<ListView>(R.id.drawer_list).onItemClickListener = this
        findViewById<TextView>(R.id.drawer_info_text).let {
            if ("".isNotEmpty()) {
                it.text = ""
            } else {
                it.visibility = View.GONE
            }
        }
        // Leaves every drawer closed when the screen is first built.
        closeDrawer()
    }

    /**
     * Clears the current background, loads it again right away with the flag false, loads the
     * logo, and then schedules the layout-dependent background load with the flag true. Each
     * subscription joins compositeDisposable so it ends with the activity.
     */
    private fun loadHeaderImage() {
        findViewById<ImageView>(R.id.itinerary_bg_iv).setImageDrawable(null)
        itinerarySession().images().loadBackground(false, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<RequestBuilder<Drawable>>() {

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                    fileDrawableRequestBuilder.into(findViewById<ImageView>(R.id.itinerary_bg_iv))
                }
            })
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        itinerarySession()
            .images()
            .loadLogo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleSingleObserver<Resource<Asset>>() {

                // A resource without a value clears the logo instead of keeping an earlier image.
                override fun onSuccess(asset: Resource<Asset>) {
                    asset.value?.let {
                        Glide.with(this@MainActivity)
                            .load(it.url)
                            .into(findViewById<ImageView>(R.id.logo_image_view))
                    } ?: findViewById<ImageView>(R.id.logo_image_view).setImageDrawable(null)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
        loadItineraryImage()
    }

    /**
     * Called on resume, on each view state, when a download finishes and after a download error,
     * so button states follow the download manager.
     */
    private fun updateBottomMenu() {
        ItineraryButtons.update(itinerarySession(), downloadTaskManager, MenuType.MAIN, menuAdapter)
    }

    /**
     * Connects every view model stream to this activity's lifecycle. Navigation events become
     * activity launches, the view state drives all home views, and trip-switch results replace
     * this activity with another one.
     */
    private fun registerObservers() {
        viewModel.navigationEvents.observe(this, EventObserver {
            when (it) {
                is HomeEvents.Navigation.Summary -> SummaryActivity.start(this@MainActivity, it.itineraryId)
                is HomeEvents.Navigation.Gallery -> openGallery(it.closeDrawer)
                is HomeEvents.Navigation.Daily -> openDailyActivity(it.closeDrawer, it.itinerary, it.day)
                is HomeEvents.Navigation.Document -> handleDocumentEvent(it)
                is HomeEvents.Navigation.Journal -> JournalActivity.start(this@MainActivity, it.itineraryId, it.journalId)
                is HomeEvents.Navigation.Poi -> PoiListActivity.start(this@MainActivity, it.itineraryId)
                is HomeEvents.Navigation.Download -> {
                    // Expects the session to have a download task and always forces the download
                    // for the event's itinerary.
                    DownloadLauncher.startDownload(
                        this@MainActivity,
                        itinerarySession().downloadTask()!!,
                        it.itinerary.id,
                        operatorName = it.itinerary.operatorName,
                        forceDownload = true
                    )
                }
                is HomeEvents.Navigation.Flights -> FlightsActivity.start(this@MainActivity, it.itineraryId)
                is HomeEvents.Navigation.Directory -> DirectoryListActivity.start(this@MainActivity, it.itineraryId)
                is HomeEvents.Navigation.Vouchers -> VouchersListActivity.start(this@MainActivity, it.itineraryId)
                is HomeEvents.Navigation.DailyActivities -> DailyActivitiesListActivity.start(this@MainActivity, it.itineraryId)
                is HomeEvents.Navigation.Weather -> handleWeatherEvent(it)
                is HomeEvents.Navigation.Inspiration -> {
                    // replaceCurrent opens the inspiration as the main screen and finishes this
                    // one; otherwise it opens on top of this one.
                    val code = it.inspiration.referenceCode
                    if (it.replaceCurrent) {
                        InspirationsActivity.openAsMain(this@MainActivity, code)
                        finish()
                    } else {
                        InspirationsActivity.openAsChild(this@MainActivity, code)
                    }
                }
                is HomeEvents.Navigation.Hotel -> HotelInfoActivity.start(this@MainActivity, it.itineraryId)
                is HomeEvents.Navigation.Messages -> MessagesActivity.start(this@MainActivity)
                is HomeEvents.Navigation.DoNotDisturb -> DoNotDisturbActivity.start(this@MainActivity, it.itineraryId)
                is HomeEvents.Navigation.Back -> super.onBackPressed()
            }
        })
        viewModel.unreadCount.observe(this) { menuAdapter.setBadgeCount(it) }
        // true shows the update-check progress through refreshItinerary; false dismisses the
        // shared DialogManager dialog.
        viewModel.refreshDialogVisible.observe(this) {
            if (it) {
                refreshItinerary()
            } else {
                DialogManager.getInstance().dismiss()
            }
        }
        viewModel.clientCheck.observe(this, EventObserver {
            checkClientAssignment(it)
        })
        viewModel.reloadImages.observe(this, EventObserver {
            loadHeaderImage()
        })
        // Applies each view state in order: title or passcode, drawer, timer, the intro once,
        // gestures, menu items and their download states, menu layout for the container width,
        // onboarding for the item count, nested-itinerary setup, and the location permission
        // check.
        viewModel.viewState.observe(this) { state ->
            updateSubmitView(state.itineraryData.itinerary, state.itineraryData.stayState)
            updateDrawer(state.itineraryData.itinerary)
            updateTimer(state.itineraryData)
            if (state.showIntroAnimation && !animationFinished) {
                prepareIntroAnimation()
            }
            // A new listener and detector are built on every emission that has gestures enabled;
            // swipes go to the swipe manager.
            if (state.gesturesEnabled) {
                gestureListener = GestureListener { direction -> viewModel.swipeManager.swipe(direction) }
                gestureDetector = GestureDetectorCompat(applicationContext, gestureListener)
            }
            menuAdapter.setItems(state.menuItems)
            updateBottomMenu()
            findViewById<BottomMenu>(R.id.bottom_menu).refreshLayout(findViewById<ConstraintLayout>(R.id.main_container).width)
            updateOnboarding(state.menuItems.size)
            if (state.nestedItinerary != null) {
                // A zero delay lowers the drawer at once when a nested itinerary is shown.
                animateDrawerIn(0)
                setupNestingFragment()
            }
            if (state.checkLocationPermission) {
                requestBackgroundLocation(state.askedForBackgroundLocation)
            }
        }
        viewModel.clientSelection.observe(this, EventObserver {
            showClientsDialog(it)
        })
        viewModel.inspirationEvents.observe(
            this,
            EventObserver { it.code?.let { code -> InspirationsActivity.openAsChild(this@MainActivity, code, it.newlyLogged) } })
        // The result returns to onActivityResult under the same request code 9881.
        viewModel.savedTripsRequests.observe(this, EventObserver {
            startActivityForResult(Intent(this@MainActivity, SavedTripsActivity::class.java), 9881)
        })
        viewModel.errorMessages.observe(this, EventObserver {
            showErrorDialog(message = it)
        })
        // The pair holds an optional string resource, falling back to the general loading error,
        // and the exception to log.
        viewModel.loadingErrors.observe(this, EventObserver {
            Toast.makeText(
                this@MainActivity,
                getString(it.first ?: R.string.error_general_loading),
                Toast.LENGTH_SHORT
            ).show()
            LogUtils.logException(it.second)
        })
        viewModel.tripsChanged.observe(this, EventObserver { tripsViewModel.reload() })
        viewModel.loading.observe(this) { setLoadingDialogVisible(it) }
        // Like the Back event, this skips this class's override so the press is not sent back to
        // the view model.
        viewModel.backPressed.observe(this) { super.onBackPressed() }
        // Opens the trip by reference code; the outcome comes back through tripSwitch or
        // tripsViewModel.errors.
        viewModel.tripCodeToOpen.observe(this) {
            tripsViewModel.openTrip(referenceCode = it, name = null, fromCode = true)
        }
        // Each pair is (previous, current), so second is passed as the new state and first as the
        // previous one.
        viewModel.swipeManager.states.observe(this) { onSwipeStateChanged(it.second, it.first) }
        // Every entry uses the menu_previous_itinerary label resource, the same value onItemClick
        // switches on, and keeps the reference code and isMain used when it is tapped.
        tripsViewModel.previousTrips.observe(this) { result ->
            drawerAdapter?.setItems(result.map {
                DrawerAdapter.DrawerItemModel(
                    R.string.menu_previous_itinerary,
                    itineraryId = it.id,
                    name = it.name,
                    referenceCode = it.referenceCode,
                    isMain = it.isMain,
                    parentId = it.parentId
                )
            })
        }
        // An id of -1 together with an empty reference code is an error and keeps this screen;
        // otherwise a valid id wins over a reference code, so id 42 with code ABC relaunches
        // itinerary 42, and either way this activity finishes.
        tripsViewModel.tripSwitch.observe(this, EventObserver {
            if (it.itineraryId == -1L && it.referenceCode.isEmpty()) {
                Toast.makeText(this@MainActivity, getString(R.string.error_itinerary_switch), Toast.LENGTH_SHORT).show()
                LogUtils.logException(Exception(getString(R.string.error_itinerary_switch)))
            } else {
                if (it.itineraryId != -1L) {
                    launch(
                        this@MainActivity,
                        it.itineraryId,
                        false,
                        didAutoOpen = true,
                        options = it.options
                    )
                } else if (it.referenceCode.isNotEmpty()) {
                    InspirationsActivity.openAsMain(this@MainActivity, it.referenceCode)
                }
                finish()
            }
        })
        // The pair's string resource must be present here because it is unwrapped with !!.
        tripsViewModel.errors.observe(this, EventObserver {
            Toast.makeText(this@MainActivity, getString(it.first!!), Toast.LENGTH_SHORT).show()
            LogUtils.logException(it.second)
        })
    }

    /**
     * Chooses the request by API level. On 30 and above, fine location is requested first under
     * code 666, and onRequestPermissionsResult calls back here once it is granted so background is
     * then requested under 555. API 29 asks for both in one request under 555, and older levels
     * ask for fine location only under 555.
     */
    private fun requestLocationPermission() {
        // In API 30+ you cannot request BACKGROUND LOCATION directly
        when {
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) -> {
                if (!LocationPermissions.hasFineLocation(
                        this@MainActivity
                    )
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        666
                    )
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        555
                    )
                }
            }
            (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) -> {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    ),
                    555
                )
            }
            else -> {
                // Old version of android contains all permissions within one request.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    555
                )
            }
        }
    }

    /**
     * The carousel fragment must be in the layout, since the cast is not nullable; a downward
     * swipe on it is forwarded to the swipe manager as DOWN.
     */
    private fun setupNestingFragment() {
        val carouselFragment =
            supportFragmentManager.findFragmentById(R.id.carousel_fragment) as CarouselFragment
        carouselFragment.setupNested()
        carouselFragment.setOnSwipeDown {
            viewModel.swipeManager
                .swipe(MainSwipeManager.Direction.DOWN)
        }
    }

    /**
     * While an error dialog is showing, a new one is dropped rather than stacked; the title is set
     * only when non-empty.
     */
    private fun showErrorDialog(title: String? = null, @StringRes message: Int) {
        if (dialog != null && (dialog as AlertDialog).isShowing) return
        val builder = AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(resources.getString(R.string.ok)) { _: DialogInterface?, _: Int -> dialog!!.dismiss() }
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        dialog = builder.create()
        dialog!!.show()
    }

    /**
     * The message fills in the app name, the itinerary name or an empty string, and an instruction
     * chosen by API level (below 29, exactly 29, above 29). OK starts requestLocationPermission,
     * and the dialog is shown before being returned.
     */
    private fun showBackgroundLocationDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(
                String.format(
                    getString(R.string.background_location_usage_explanation),
                    getString(R.string.app_name),
                    (viewModel.viewState.value?.itineraryData?.itinerary?.name
                        ?: ""),
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                        getString(R.string.background_location_api_below_29_instruction)
                    else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                        getString(R.string.background_location_api_29_instruction)
                    else
                        getString(R.string.background_location_api_above_29_instruction)
                )
            )
            .setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int ->
                requestLocationPermission()
            }
        return builder.show()
    }

    /**
     * Touches go to the gesture detector only while the swipe manager is unlocked, and are
     * consumed only when the detector reports them handled; a null detector yields null, which is
     * not true, so normal dispatch runs.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (!viewModel.swipeManager.isLocked && gestureDetector?.onTouchEvent(event) == true) {
            return true
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Negative insets are clamped to 0. With a 60 px inset, show moves the margin from 0 toward
     * -60, giving -30 at 0.5, and hide moves it from -60 back to 0, giving 30 - 60 = -30 at 0.5.
     */
    private fun setContainerOffset(interpolatedTime: Float, show: Boolean) {
        val params = findViewById<ConstraintLayout>(R.id.main_container).layoutParams as DrawerLayout.LayoutParams
        val offset = TransparencyTool.topInset.coerceAtLeast(0)
        if (show) {
            params.topMargin = -(offset * interpolatedTime).toInt()
        } else {
            params.topMargin =
                (offset * interpolatedTime).toInt() - offset
        }
        findViewById<ConstraintLayout>(R.id.main_container).layoutParams = params
    }

    /**
     * Keys are assigned in insertion order from 0, so each present view gets the next animation
     * and its stagger. With the timer hidden and the passcode visible: logo 0, title 1, passcode
     * 2, bottom menu 3, footer 4. Each view is moved off screen by distance, and its animation
     * translates by -distance back to its place.
     */
    private fun animateViewsIn(distance: Float) {
        val map = TreeMap<Int, View>()
        map[map.size] = findViewById(R.id.logo_image_view)
        map[map.size] = findViewById(R.id.submitView)
        if (findViewById<TimerView>(R.id.timerView).isTimerVisible()) {
            map[map.size] = findViewById(R.id.timerView)
        }
        if (findViewById<View>(R.id.main_passcode_view).visibility == View.VISIBLE) {
            map[map.size] = findViewById(R.id.main_passcode_view)
        }
        map[map.size] = findViewById(R.id.bottom_menu)
        map[map.size] = findViewById(R.id.footer_panel)
        for (index in map.entries) {
            val key = index.key
            val view = index.value
            view.translationX = distance
            // Requires prepareIntroAnimation to have filled translateAnimations; the listener
            // resets translationX once each animation ends.
            translateAnimations!![key]?.setAnimationListener(ViewAnimationListener(view))
            view.startAnimation(translateAnimations!![key])
        }
        // Set after the animations are only scheduled, not finished, so a later view state will
        // not schedule them again.
        animationFinished = true
    }

    /**
     * Non-cancelable picker whose OK button stays disabled and grey until a row is tapped. On OK
     * the chosen name is stored on the itinerary, shown in the title and saved through the view
     * model, and a friendly-name dialog follows when the first client with that full name has no
     * friendly name.
     */
    private fun showClientsDialog(itinerary: Itinerary) {
        val view = layoutInflater.inflate(R.layout.dialog_clients_list, null, false)
        val clients = itinerary.clients
        // The adapter works on a copy of the itinerary's clients.
        val clientsListAdapter = ClientsListAdapter(ArrayList(clients), this)
        view.findViewById<ListView>(R.id.clients_list).adapter = clientsListAdapter
        val builder = AlertDialog.Builder(this)
            .setTitle(R.string.select_client_dialog_title)
            .setCancelable(false)
            .setView(view)
        builder.setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int ->
            val client = clientsListAdapter.selectedClient()
            itinerary.clientName = client.fullname
            findViewById<TextView>(R.id.submitView).text = itinerary.displayName
            viewModel.updateClientName(itinerary.id, client.fullname)
            if (clients.find { it.fullname == client.fullname }?.friendlyName == null) {
                showFriendlyNameDialog(itinerary)
            }
        }
        val clientsDialog = builder.create()
        // The button only exists once the dialog is shown, so it is disabled in the show listener
        // rather than before show.
        clientsDialog.setOnShowListener {
            clientsDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
            clientsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.GRAY)
        }
        view.findViewById<ListView>(R.id.clients_list).setOnItemClickListener { _: AdapterView<*>, _: View, position: Int, _: Long ->
            clientsListAdapter.setSelected(position)
            clientsListAdapter.notifyDataSetChanged()
            clientsDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = true
            clientsDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(this, R.color.accent_color))
        }
        clientsDialog.show()
    }

    /**
     * Hiding also closes any open error dialog, since dismissDialogs closes both.
     */
    private fun setLoadingDialogVisible(show: Boolean) {
        if (show) {
            showLoadingDialog(getString(R.string.loading))
        } else {
            dismissDialogs()
        }
    }

    /**
     * Does nothing when background location is already granted. From API 29 it shows the
     * explanation dialog only while the user has not yet been asked, marking them as asked first;
     * below 29 it requests permission at once.
     */
    private fun requestBackgroundLocation(askedForBackground: Boolean) {
        if (LocationPermissions.hasBackgroundLocation(this@MainActivity)) return
        when {
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) -> {
                if (!askedForBackground) {
                    viewModel.markBackgroundLocationAsked()
                    showBackgroundLocationDialog()
                } else if (!askedForBackground && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    viewModel.markBackgroundLocationAsked()
                    showBackgroundLocationDialog()
                }
            }
            else -> requestLocationPermission()
        }
    }

    /**
     * Onboarding runs only when the menu items are wider together than the screen: six items of
     * 189 px each give 1134 px, which is more than 1080, so onboarding is shown. A reported width
     * of 0 skips it.
     */
    private fun updateOnboarding(itemCount: Int) {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        if (metrics.widthPixels != 0 && itemCount * resources.getDimension(R.dimen.bottom_menu_item_width) > metrics.widthPixels) {
            viewModel.showMenuOnboarding(findViewById<BottomMenu>(R.id.bottom_menu))
            viewModel.setupOnboarding(
                findViewById<ConstraintLayout>(R.id.onboardingContainer),
                findViewById<Button>(R.id.onboardingConfirmButton)
            )
        } else {
            viewModel.skipMenuOnboarding()
        }
    }

    /**
     * Skip closes the dialog without saving. OK starts disabled and FriendlyNameWatcher enables it
     * once the input is non-empty, and only a non-empty name is saved with the client name,
     * reference number and itinerary id.
     */
    @SuppressLint("InflateParams")
    private fun showFriendlyNameDialog(itinerary: Itinerary) {
        val view = layoutInflater.inflate(R.layout.dialog_friendly_name, null)
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setView(view)
        alertDialogBuilder.setTitle(getString(R.string.select_friendly_name_dialog_title))
        alertDialogBuilder.setMessage(getString(R.string.select_friendly_name_message))
        alertDialogBuilder.setNegativeButton(getString(R.string.skip), null)
        alertDialogBuilder.setPositiveButton(getString(R.string.ok)) { _: DialogInterface?, _: Int ->
            val friendlyName = view.findViewById<EditText>(R.id.friendly_name_input).text.toString()
            if (friendlyName.isNotEmpty()) {
                viewModel.saveFriendlyName(
                    itinerary.clientName,
                    friendlyName,
                    itinerary.refNumber,
                    itinerary.id
                )
            }
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setOnShowListener {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.GRAY)
        }
        view.findViewById<EditText>(R.id.friendly_name_input)
            .addTextChangedListener(FriendlyNameWatcher(alertDialog, this))
        alertDialog.show()
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows the Play
     * Services dialog under request code 9000; any other error is logged and finishes this
     * activity. Both failure cases return false, which callers pass on to the view model.
     */
    private fun checkPlayServices(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 9000)?.show()
            } else {
                val exc = Exception("this device do not support Play Services")
                LogUtils.logException(exc)
                finish()
            }
            return false
        }
        return true
    }

    private fun closeDrawer() {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
    }

    /**
     * Only shows a non-cancelable progress message; it is closed by a false refreshDialogVisible
     * or by onPause.
     */
    private fun checkForUpdates() {
        DialogManager.getInstance().showProgress(getString(R.string.update_checking), this, false)
    }

    private fun showLoadingDialog(msg: String) {
        // Closes an open error dialog, and any earlier loading dialog, before the new one appears.
        dismissDialogs()
        // A new dialog is built on every call; the earlier one was closed above.
        loadingDialog = ProgressDialog(this, R.style.AppAlertDialogStyle)
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.setCanceledOnTouchOutside(false)
        loadingDialog!!.setMessageText(msg)
        loadingDialog!!.show()
    }

    /**
     * Closes whichever of the error and loading dialogs is currently showing.
     */
    private fun dismissDialogs() {
        if (dialog != null && dialog!!.isShowing) dialog!!.dismiss()
        if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog!!.dismiss()
    }

    private fun refreshItinerary() {
        LogUtils.logInfo(MainActivity::class.java, "refresh started...")
        // Dialogs must be shown on the main thread, so an off-main call is posted through
        // runOnUiThread.
        val onMainThread = Looper.myLooper() == Looper.getMainLooper()
        LogUtils.logDebug(MainActivity::class.java, "displaying refresh dialog")
        if (onMainThread) {
            checkForUpdates()
        } else {
            runOnUiThread { checkForUpdates() }
        }
    }

    /**
     * Asks for a client when the itinerary has none but has clients to pick from, or when its
     * stored client name matches no client's full name.
     */
    private fun checkClientAssignment(itinerary: Itinerary) {
        if (TextUtils.isEmpty(itinerary.clientName) && itinerary.clients.isNotEmpty()) { // No client.
            showClientsDialog(itinerary) // Show dialog.
        }
        else if (!TextUtils.isEmpty(itinerary.clientName) && itinerary.clients.find {
                it.fullname == itinerary.clientName
            } == null) {
            showClientsDialog(itinerary)
        }
    }

    /**
     * Handles results of request codes 415 and 9881 that came back OK. With data: an inspiration
     * opens its reference code as main, a valid id relaunches this screen for that id, and -1
     * clears the session and starts login; this activity finishes in each of these cases. Missing
     * data is only logged and the screen stays.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if ((requestCode == 415 || requestCode == 9881)
            && resultCode == RESULT_OK
        ) {
            if (data != null) {
                if (!LoginActivity.isInspiration(data)) {
                    val itineraryId = LoginActivity.getItineraryId(data)
                    if (itineraryId != -1L) {
                        val newlyLogged = LoginActivity.isFirstLoad(data)
                        launch(
                            this,
                            itineraryId,
                            newlyLogged,
                            clearBackStack = false
                        )
                    } else {
                        itinerarySession().clear()
                        LogUtils.logWarning(MainActivity::class.java, "wrong itineraryId, starting login activity")
                        startActivity(Intent(this, LoginActivity::class.java))
                    }
                } else {
                    val inspirationCode = LoginActivity.getInspirationRefCode(data)
                    inspirationCode?.let {
                        InspirationsActivity.openAsMain(this, it)
                        LogUtils.logDebug(MainActivity::class.java, "OPENED FROM MAINACTIVITY RESULT")
                    }
                }
                finish()

            } else LogUtils.logWarning(MainActivity::class.java, "no result data")
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An open start drawer takes the back press first; otherwise the view model decides, and it
     * may answer through the Back event or backPressed.
     */
    public override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) findViewById<DrawerLayout>(
            R.id.drawer_layout
        ).closeDrawer(GravityCompat.START)
        else viewModel.onBackPressed()
    }

    /**
     * setupWindow must run before super.onCreate, because window features have to be requested
     * before content is set. Saved state wins over intent extras, so a recreated activity restores
     * its own values. Observers are registered before views exist, but LiveData only delivers once
     * the activity is started, which is after initViews.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        setupWindow()
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // A missing PARENT_ITINERARY_ID key reads as 0 here, since onSaveInstanceState writes
            // it only when a parent exists.
            animationFinished = savedInstanceState.getBoolean("INSTANCE_ANIMATION_FINISHED")
            viewModel.restoreState(
                MainViewModel.SavedStateData(
                    parentItineraryId = savedInstanceState.getLong("PARENT_ITINERARY_ID"),
                    didAutoopen = savedInstanceState.getBoolean("DID_AUTOOPEN"),
                    clientSelected = savedInstanceState.getBoolean("INSTANCE_CLIENT_SELECTED")
                )
            )
        } else {
            viewModel.init(
                MainViewModel.BundleData(
                    newlyLogged = intent.getBooleanExtra(
                        "EXTRA_NEWLY_LOGGED",
                        false
                    ),
                    dbUpgrade = intent.getBooleanExtra(
                        "DB_UPGRADE",
                        false
                    ),
                    parentItineraryId = intent.getLongExtra(
                        "PARENT_ITINERARY_ID",
                        0
                    ),
                    didAutoopen = intent.getBooleanExtra(
                        "DID_AUTOOPEN",
                        false
                    ),
                    passcodeRequestedFromSettings = intent.getBooleanExtra(
                        "PASSCODE_REQUESTED_FROM_SETTINGS",
                        false
                    )
                )
            )
        }
        registerObservers()
        compositeDisposable = CompositeDisposable()
        // A non-positive itinerary id cannot show a home screen, so login is started and this
        // activity finishes before any views are built.
        if (this.itineraryId <= 0) {
            LoginActivity.start(this)
            finish()
            return
        }
        initViews()
        // Play Services are checked here, and the result, along with the callback and receiver, is
        // handed to the view model; onDestroy passes the same two objects to stop.
        viewModel.start(timerCallback, itineraryReceiver, checkPlayServices())
    }

    /**
     * Disposes image subscriptions, unregisters the callback and receiver given to start, and
     * detaches the right-drawer listener.
     */
    public override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        viewModel.stop(timerCallback, itineraryReceiver)
        drawerListener?.let {
            findViewById<DrawerLayout>(R.id.drawer_layout).removeDrawerListener(it)
        }
        drawerListener = null
    }

    /**
     * Runs on the main thread through EventBus. Network errors show a short toast, out-of-memory
     * errors show a titled dialog, and everything else shows the general loading error; the bottom
     * menu is refreshed in every case.
     */
    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadError(errorEvent: DownloadErrorEvent) {
        when (errorEvent.errorType) {
            DownloadErrorEvent.ErrorType.NETWORK -> Toast.makeText(
                this,
                R.string.error_network,
                Toast.LENGTH_SHORT
            ).show()
            DownloadErrorEvent.ErrorType.OUT_OF_MEMORY -> showErrorDialog(
                getString(R.string.error_out_of_memory_title),
                R.string.error_out_of_memory_message
            )
            else -> showErrorDialog(message = R.string.error_general_loading)
        }
        updateBottomMenu()
    }

    /**
     * Drawer rows are told apart by their id, compared with string resource ids. Every branch
     * except load_new closes the drawer.
     */
    public override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        when (id.toInt()) {
            R.string.menu_settings -> {
                SettingsActivity.start(this)
                closeDrawer()
            }
            R.string.menu_load_new -> LoginActivity.startForResult(this, true)
            // A manual refresh is started and logged only with a connected network; otherwise a
            // network error toast is shown.
            R.string.menu_refresh -> {
                if (NetworkMonitor.hasConnectedNetwork()) {
                    LogUtils.logInfo(MainActivity::class.java, "refreshing after click from drawer")
                    viewModel.refresh(true)
                    viewModel.logEvent(
                        R.string.ga_event_category_refresh,
                        R.string.ga_event_action_refresh_itinerary_manual
                    )
                } else Toast.makeText(this, getString(R.string.error_network), Toast.LENGTH_SHORT)
                    .show()
                closeDrawer()
            }
            R.string.menu_privacy_policy -> {
                closeDrawer()
                FaqTermsAboutActivity.startPrivacyPolicy(this)
            }
            R.string.menu_about_us -> {
                closeDrawer()
                FaqTermsAboutActivity.startAboutUs(this)
            }
            R.string.menu_faq -> {
                closeDrawer()
                FaqTermsAboutActivity.startFaq(this)
            }
            R.string.menu_terms -> {
                closeDrawer()
                FaqTermsAboutActivity.startTerms(this)
            }
            // Trips without a reference code are not opened; the drawer still closes.
            R.string.menu_previous_itinerary -> {
                val itemModel = adapterView.adapter.getItem(position) as DrawerAdapter.DrawerItemModel
                itemModel.referenceCode?.let {
                    tripsViewModel.openTrip(
                        referenceCode = it,
                        isMain = itemModel.isMain,
                        name = itemModel.name
                    )
                }
                closeDrawer()
            }
            R.string.menu_view_all -> {
                viewModel.openAllTrips()
                closeDrawer()
            }
            else -> closeDrawer()
        }
    }

    /**
     * Play Services are checked on each refresh event and the result passed with the event to the
     * view model.
     */
    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItineraryRefreshEvent(event: ItineraryRefreshEvent) =
        viewModel.onItineraryRefresh(event, checkPlayServices())

    /**
     * Closes the shared DialogManager dialog, such as the update-check progress, so it does not
     * stay up while the screen is paused.
     */
    public override fun onPause() {
        super.onPause()
        DialogManager.getInstance().dismiss()
    }

    /**
     * 555 follows a background or combined request: full grant informs the view model, and a
     * denial with rationale shows the explanation again. 666 follows the fine-only request: a
     * grant continues to the background request through requestLocationPermission. An empty
     * grantResults array passes the all check.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            555 -> {
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    viewModel.onLocationPermissionGranted()
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        viewModel.markBackgroundLocationAsked()
                        showBackgroundLocationDialog()
                    }
                }
            }

            666 -> {
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    requestLocationPermission()
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        viewModel.markBackgroundLocationAsked()
                        showBackgroundLocationDialog()
                    }
                }
            }
        }
    }

    /**
     * The toolbar flag is true only for a top-level itinerary with no parent; menu download states
     * are refreshed before the view model's own resume work.
     */
    public override fun onResume() {
        super.onResume()
        ToolbarUtils.setupToolbar(
            supportActionBar!!,
            findViewById<Toolbar>(R.id.toolbar),
            viewModel.parentItineraryId == null
        )
        updateBottomMenu()
        viewModel.onResume()
    }

    /**
     * Keys match those read in onCreate; the parent id is written only when present.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        viewModel.parentItineraryId?.let { outState.putLong("PARENT_ITINERARY_ID", it) }
        outState.putBoolean("DID_AUTOOPEN", viewModel.didAutoOpen)
        outState.putBoolean("INSTANCE_ANIMATION_FINISHED", animationFinished)
        outState.putBoolean("INSTANCE_CLIENT_SELECTED", viewModel.clientSelected)
        super.onSaveInstanceState(outState)
    }

    /**
     * Passes the container's current width to the bottom menu; before the first layout pass that
     * width is 0.
     */
    public override fun onStart() {
        super.onStart()
        findViewById<BottomMenu>(R.id.bottom_menu).setupLayout(
            findViewById<ConstraintLayout>(R.id.main_container).width,
            true
        )
    }

    /**
     * Returns the bottom menu list to its first item so it is at the start when the screen is seen
     * again.
     */
    public override fun onStop() {
        super.onStop()
        findViewById<RecyclerView>(R.id.bottom_menu_recycler).scrollToPosition(0)
    }

    /**
     * A transparent scrim keeps the content behind an open drawer undimmed. The elvis branch
     * throws when share_button is not in the layout.
     */
    private fun initShareButton() {
        findViewById<DrawerLayout>(R.id.drawer_layout).setScrimColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.share_button)?.setOnClickListener {
            ShareUtils.shareApp(this, getString(R.string.home))
            viewModel.logEvent(
                R.string.ga_event_category_share,
                R.string.ga_event_action_share_main_activity
            )
        } ?: throw IllegalStateException("No share BTN")
    }

    /**
     * On a 1080 px wide screen distance is -1620, and the six animations run for 500 ms each,
     * starting at 2000, 2500, 3000, 3500, 4000 and 4500 ms.
     */
    private fun prepareIntroAnimation() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val startDelay: Long = 2000
        val distance = metrics.widthPixels * -1.5f
        translateAnimations = arrayOfNulls(10)
        for (i in 0..5) {
            translateAnimations!![i] = PausableTranslateAnimation(0f, -distance, 0f, 0f)
            translateAnimations!![i]!!.duration = 500
            translateAnimations!![i]!!.startOffset = startDelay + 500 * i
        }
        animateViewsIn(distance)
    }

    /**
     * Shows the right drawer only for itineraries with nested ones. The listener is created once,
     * so the parent id it passes comes from the itinerary seen at that first emission.
     */
    private fun updateDrawer(itinerary: Itinerary) {
        if (itinerary.hasNestedItineraries()) {
            findViewById<View>(R.id.right_drawer).visibility = View.VISIBLE
            if (drawerListener == null) {
                // Opens the chosen nested itinerary with the current one as its parent
                val listener = RightDrawerListener(findViewById<View>(R.id.right_drawer)) { childId: Long ->
                    launchWithParent(this, childId, itinerary.id)
                }
                findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(listener)
                drawerListener = listener
            }
        } else {
            findViewById<View>(R.id.right_drawer).visibility = View.GONE
        }
    }

    /**
     * Nested itineraries hide the timer; a stay with known state shows the stay timer, with
     * missing start or end times as 0, in the itinerary's timezone; everything else shows a
     * countdown whose tap goes to the view model.
     */
    private fun updateTimer(itineraryData: ItineraryData) {
        when {
            itineraryData.itinerary.isNested -> findViewById<TimerView>(R.id.timerView).visibility =
                View.GONE

            itineraryData.itinerary.type == "stay" && itineraryData.stayState != null -> findViewById<TimerView>(
                R.id.timerView
            ).showStayTimer(
                Pair(
                    itineraryData.stayState!!.startTime ?: 0L,
                    itineraryData.stayState!!.endTime ?: 0L
                ), itineraryData.itinerary.timezone
            )
            else -> {
                findViewById<TimerView>(R.id.timerView).setOnClickListener {
                    viewModel.onTimerClicked(readItineraryId())
                }
                findViewById<TimerView>(R.id.timerView).showCountdown(itineraryData.itinerary)
            }
        }
    }

    /**
     * For a non-nested stay with known state, the title becomes INVISIBLE so it keeps its space,
     * and the passcode entry shows only when a passcode is required, available and not yet
     * entered. Otherwise the passcode entry is removed and the title shows the display name.
     */
    private fun updateSubmitView(itinerary: Itinerary, tripModelState: TripModelState?) {
        if (itinerary.type == "stay" && tripModelState != null && !itinerary.isNested) {
            findViewById<TextView>(R.id.submitView).visibility = View.INVISIBLE
            findViewById<View>(R.id.main_passcode_view).visibility =
                if (tripModelState.passcodeRequired && tripModelState.passcodeAvailable &&
                    !tripModelState.passcodeEntered
                ) View.VISIBLE else View.INVISIBLE
        } else {
            findViewById<View>(R.id.main_passcode_view).visibility = View.GONE
            findViewById<TextView>(R.id.submitView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.submitView).text = itinerary.displayName
        }
    }

    /**
     * Starts at once and is returned: with slideDown false the layout's Y goes from its top to its
     * bottom edge, and with slideDown true from its bottom to its top, over 300 ms.
     */
    private fun animateDrawer(slideDown: Boolean): ObjectAnimator {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val from = if (!slideDown) drawer.top else drawer.bottom
        val to = if (!slideDown) findViewById<DrawerLayout>(R.id.drawer_layout).bottom
        else findViewById<DrawerLayout>(R.id.drawer_layout).top
        return ObjectAnimator.ofFloat(findViewById<DrawerLayout>(R.id.drawer_layout), View.Y, from.toFloat(), to.toFloat()).apply {
            duration = 300
            start()
        }
    }

    /**
     * UP lowers the drawer, and DOWN animates it and tells the carousel it is shown. MIDDLE undoes
     * whichever state came before: from UP it raises the drawer, and from DOWN it animates back
     * and tells the carousel it is hidden. Other combinations do nothing.
     */
    private fun onSwipeStateChanged(state: MainSwipeManager.State, previousState: MainSwipeManager.State, delay: Long = 0) {
        when (state) {
            MainSwipeManager.State.UP -> animateDrawerIn(delay)
            MainSwipeManager.State.DOWN -> {
                animateDrawer(true)
                (supportFragmentManager.findFragmentById(R.id.carousel_fragment) as CarouselFragment).onShown()
            }
            MainSwipeManager.State.MIDDLE -> when (previousState) {
                MainSwipeManager.State.UP -> animateDrawerOut()
                MainSwipeManager.State.DOWN -> {
                    animateDrawer(false)
                    (supportFragmentManager.findFragmentById(R.id.carousel_fragment) as CarouselFragment).onHidden()
                }
                else -> {}
            }
            else -> {}
        }
    }

    /**
     * Content transitions must be requested before content is set, which is why onCreate calls
     * this first.
     */
    private fun setupWindow() {
        this.window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
    }

    /**
     * Adds its subscription to the activity's compositeDisposable, so the background load ends
     * when the activity is destroyed.
     */
    class ItineraryImageObserver
        (private val activity: MainActivity) : SimpleObserver<RequestBuilder<Drawable>>() {

        override fun onSubscribe(d: Disposable) {
            activity.compositeDisposable.add(d)
        }

        override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
            fileDrawableRequestBuilder.into(activity.findViewById<ImageView>(R.id.itinerary_bg_iv))
        }
    }

    /**
     * Resets translationX after the intro animation so the view stays at its laid-out place once
     * the animation is removed.
     */
    class ViewAnimationListener(private val value: View) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            value.translationX = 0f
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /**
     * Enables the friendly-name OK button and gives it the accent colour only while the input is
     * non-empty; otherwise it stays disabled and grey.
     */
    class FriendlyNameWatcher(private val dialog: AlertDialog, private val activity: MainActivity) :
        ObservingTextWatcher {

        override fun afterTextChanged(editable: Editable?) {
            val enabled = !editable.isNullOrEmpty()
            val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            button.isEnabled = enabled
            button.setTextColor(
                if (enabled) ContextCompat.getColor(activity, R.color.accent_color) else Color.GRAY
            )
        }
    }

    companion object {

        /**
         * Builds the home intent from the given flags. DID_AUTOOPEN is written only when given, so
         * onCreate otherwise reads false, and clearBackStack replaces the intent's flags with
         * NEW_TASK plus CLEAR_TASK. Options, when given, are passed as a bundle to startActivity.
         */
        fun launch(
            context: Context,
            itineraryId: Long,
            newlyLogged: Boolean,
            clearBackStack: Boolean = false,
            passcodeRequestedFromSettings: Boolean = false,
            didAutoOpen: Boolean? = null,
            options: ActivityOptions? = null
        ) {
            val mainActivityIntent = Intent(context, MainActivity::class.java).apply {
                putExtra("EXTRA_NEWLY_LOGGED", newlyLogged)
                putExtra("PASSCODE_REQUESTED_FROM_SETTINGS", passcodeRequestedFromSettings)
                didAutoOpen?.let { putExtra("DID_AUTOOPEN", it) }
                if (clearBackStack) flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            ItineraryIdActivity.putItineraryId(mainActivityIntent, itineraryId)
            if (options != null) {
                context.startActivity(mainActivityIntent, options.toBundle())
            } else {
                context.startActivity(mainActivityIntent)
            }
        }

        // The names StartActivity, LoginActivity and BaseActivity use.
        fun start(context: Context, itineraryId: Long, newlyLogged: Boolean = false, didAutoOpen: Boolean = false, clearBackStack: Boolean = false, passcodeRequested: Boolean = false) =
            launch(context, itineraryId, newlyLogged, clearBackStack, passcodeRequested, didAutoOpen)

        /**
         * Same as launchAsDbUpgrade.
         */
        fun open(context: Context, itineraryId: Long) = launchAsDbUpgrade(context, itineraryId)

        /**
         * Leaves passcodeRequestedFromSettings false and options null.
         */
        fun startSelectedItinerary(context: Context, itineraryId: Long, newlyLogged: Boolean, didAutoOpen: Boolean, clearBackStack: Boolean) =
            launch(context, itineraryId, newlyLogged, clearBackStack, didAutoOpen = didAutoOpen)

        /**
         * Opens a nested itinerary; PARENT_ITINERARY_ID is read by onCreate into the view model
         * and later decides the toolbar mode in onResume.
         */
        fun launchWithParent(context: Context, childId: Long, parentId: Long) {
            val mainActivityIntent = Intent(context, MainActivity::class.java)
            mainActivityIntent.putExtra("DO_REFRESH", false)
            mainActivityIntent.putExtra("PARENT_ITINERARY_ID", parentId)
            ItineraryIdActivity.putItineraryId(mainActivityIntent, childId)
            context.startActivity(mainActivityIntent)
        }

        /**
         * Sets DB_UPGRADE, which onCreate passes to the view model, and no DID_AUTOOPEN, so
         * onCreate reads false.
         */
        fun launchAsDbUpgrade(context: Context, itineraryId: Long) {
            val mainActivityIntent = Intent(context, MainActivity::class.java).apply {
                putExtra("EXTRA_NEWLY_LOGGED", false)
                putExtra("DB_UPGRADE", true)
            }
            ItineraryIdActivity.putItineraryId(mainActivityIntent, itineraryId)
            context.startActivity(mainActivityIntent)
        }
    }
}
