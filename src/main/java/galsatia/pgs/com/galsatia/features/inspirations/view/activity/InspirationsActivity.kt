/*
 * Shows one inspiration, found by the reference code in the launching intent, as horizontally
 * paged overlay sections under a snapping name bar. onCreate reads the inspiration from the
 * database on the calling thread into the shared holder, picks the child or home layout from the
 * IS_CHILD extra, and then loads overlays on an io scheduler; each emission rebuilds both the name
 * bar adapter and the pager adapter on the main thread. Event bus subscribers keep the pager, the
 * section's inner page and the name bar in step, and reload the inspiration when an update event
 * for the same reference code arrives. The home variant adds a drawer fed by the trips view model,
 * whose switch results open the chosen entry and finish this screen. Rx subscriptions go into one
 * CompositeDisposable that onCreate creates and onDestroy disposes.
 */
package galsatia.pgs.com.galsatia.features.inspirations.view.activity

import android.app.Activity
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import com.appex.oliverstravels.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.navigation.NavigationView
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import events.NameBarEvent
import app.background.InspirationHolder
import ui.namebar.NameBarAdapter
import ui.namebar.NameBarItem
import network.NetworkMonitor
import pager.OverlayPagerAdapter
import dialogs.UpdateIndicator
import app.resource.Resource
import app.rx.SimpleObserver
import app.services.ServiceLauncher
import trips.TripModel
import app.share.ShareHelper
import app.ui.ToolbarUtils
import app.ui.ToolbarTitleHelper
import galsatia.com.galsatia.components.database.dao.InspirationDao
import galsatia.com.galsatia.components.database.dao.OverlayDao
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import javax.inject.Inject
import app.events.InspirationUpdateEvent
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import app.itinerary3.InspirationUtils.shouldRefresh
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.components.drawer.DrawerAdapter
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.faq.FaqTermsAboutActivity
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.inspirations.events.EndOfListEvent
import galsatia.pgs.com.galsatia.features.inspirations.model.Overlay
import galsatia.pgs.com.galsatia.features.inspirations.namesbar.CenteringRecyclerView
import galsatia.pgs.com.galsatia.features.inspirations.view.custom.NonSwipeableViewPager
import galsatia.pgs.com.galsatia.features.inspirations.view.fragment.OverlayFragment
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import galsatia.pgs.com.galsatia.features.settings.view.SettingsActivity
import galsatia.pgs.com.galsatia.features.trips.SavedTripsActivity
import galsatia.pgs.com.galsatia.features.trips.SavedTripsViewModel
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

/**
 * Also serves as the drawer list's item click listener; each row id is compared against string
 * resource ids, so drawer rows must carry such ids for routing to work.
 */
class InspirationsActivity : BaseActivity(), AdapterView.OnItemClickListener {

    /**
     * Shared holder written by loadInspiration; refresh, contact, analytics and update-event code
     * read the holder, while the toolbar fallback and opening analytics read the local inspiration
     * field.
     */
    @Inject
    lateinit var mInspirationHolder: InspirationHolder

    /**
     * View captured as the shared image; when the current layout has no inspirationContainer,
     * onShareClicked looks up R.id.drawerLayout instead.
     */
    private var inspirationContainer: View? = null

    /**
     * Created lazily through the injected factory, so it must not be read before that field has
     * been injected.
     */
    val tripsViewModel by viewModels<SavedTripsViewModel> { tripsViewModelInjectionFactory }

    /**
     * Set only through setInspiration, which onInspirationLoaded calls just for a non-null result,
     * so a failed lookup leaves the previous value in place.
     */
    private var inspiration: Inspiration? = null

    private var nonSwipeableViewPager: NonSwipeableViewPager? = null
    private var overlayNamesBar: CenteringRecyclerView? = null

    private var toolbar: Toolbar? = null
    private var shareButton: ImageView? = null
    /**
     * Built by setNameBarItems on the first non-empty overlay list and reused for every later
     * list.
     */
    private lateinit var nameBarAdapter: NameBarAdapter
    private var overlayPagerAdapter: OverlayPagerAdapter? = null
    /**
     * Created in onCreate before any subscription is added; onDestroy checks isInitialized because
     * onCreate returns early when the reference code extra is missing.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * Pixel offset handed to each OverlayPagerAdapter; onCreate computes it before calling
     * loadOverlays, and the overlay list arrives asynchronously after that.
     */
    private var toolbarTopOffset: Int = 0
    private lateinit var snapHelper: LinearSnapHelper

    private var drawerAdapter: DrawerAdapter? = null
    private var drawerList: ListView? = null
    private var drawerButton: ImageView? = null
    private var drawerLayout: DrawerLayout? = null
    private var contactButton: Button? = null

    @Inject
    lateinit var serviceStarter: ServiceLauncher
    @Inject
    lateinit var galsatiaRepository: GalsatiaRepository
    @Inject
    lateinit var tripsViewModelInjectionFactory: ViewModelFactory<SavedTripsViewModel>

    /**
     * Defaults to true when the extra is missing. Child mode uses the child layout, skips drawer
     * setup and the automatic refresh, and is passed to the toolbar title helper.
     */
    private var isChild: Boolean = false

    /**
     * Returns true only for SUCCESS. A resolvable error shows the Play Services error dialog; any
     * other error logs and finishes the activity. Both failure paths return false, so
     * onInspirationLoaded skips sending the notification request.
     */
    fun checkPlayServices(): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        val result = availability.isGooglePlayServicesAvailable(this)
        if (result != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(result)) {
                availability.getErrorDialog(this, result, 9000)?.show()
            } else {
                LogUtils.logThrowable(Exception("this device do not support Play Services"))
                finish()
            }
            return false
        }
        return true
    }

    /**
     * Hides the shared indicator that showUpdateCheck displays; onInspirationUpdateEvent calls it
     * after every event that matches this screen's reference code.
     */
    fun cancelUpdateCheck() {
        UpdateIndicator.getInstance().hide()
    }

    /**
     * Called only for the home layout. The adapter is attached only when the drawer list view
     * exists, the drawerLabel view ends up hidden, and the drawers are closed so the screen opens
     * with them shut.
     */
    fun setupDrawer() {
        drawerAdapter = DrawerAdapter(this, false)
        if (drawerList != null) {
            drawerList!!.adapter = drawerAdapter
            drawerList!!.onItemClickListener = this
        }

        if ("".isNotEmpty()) {
            findViewById<TextView>(R.id.drawerLabel).text = ""
        } else {
            findViewById<TextView>(R.id.drawerLabel).visibility = View.GONE
        }

        closeDrawer()
    }

    /**
     * Every trip becomes a row whose identifier is menu_previous_itinerary, so onDrawerItemClicked
     * sends all of them to the switch branch. In child mode drawerAdapter is null and the list is
     * dropped.
     */
    private fun onDrawerItemsLoaded(result: List<TripModel>) {
        drawerAdapter?.insertItineraries(result.map {
            DrawerAdapter.DrawerItemModel(
                R.string.menu_previous_itinerary,
                id = it.id,
                refCode = it.referenceNumber,
                label = it.title,
                isInspiration = it.isInspiration,
                nestingConfiguration = it.nestingConfiguration
            )
        })
    }

    /**
     * Looks up views from whichever layout onCreate set; contactButton is dereferenced with !!, so
     * both layouts need that id.
     */
    fun initViews() {
        drawerButton = findViewById(R.id.drawerButton)
        val nameHolder = findViewById<TextView>(R.id.inspirationsName)
        shareButton = findViewById(R.id.shareButton)
        toolbar = findViewById(R.id.toolbar)
        nonSwipeableViewPager = findViewById(R.id.viewPager)
        overlayNamesBar = findViewById(R.id.overlayNamesBar)
        drawerList = findViewById(R.id.left_drawer)
        val buildDate = findViewById<TextView>(R.id.buildDateHolder)
        val navigationView = findViewById<NavigationView>(R.id.navigation_view)
        drawerLayout = findViewById(R.id.navDrawer)
        contactButton = findViewById(R.id.contactButton)
        inspirationContainer = findViewById(R.id.inspirationContainer)

        contactButton!!.setOnClickListener { onContactClicked(it) }
    }

    /**
     * The inspiration is read from the holder at click time. With any SIM state other than ABSENT
     * the user picks call or e-mail in a dialog; without a SIM the e-mail path runs directly.
     */
    private fun onContactClicked(v: View) {
        firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_contact,
            R.string.ga_event_action_contact_us_clicked,
            { getInspiration()?.referenceCode }
        )

        val telephonyService = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val inspiration = mInspirationHolder.inspiration
        if (telephonyService.simState != TelephonyManager.SIM_STATE_ABSENT) {
            val dialogTitle = getString(R.string.contact_us_inspiration)
            val builder = AlertDialog.Builder(this)
            builder.setTitle(dialogTitle)
            builder.setPositiveButton("Call") { dialog, which -> onCallChosen(inspiration, dialog, which) }
            builder.setNegativeButton("Send E-mail") { dialog, which -> onEmailChosen(inspiration, dialog, which) }

            val alertDialog = builder.create()
            alertDialog.show()
        } else {
            sendEmail(inspiration)
        }
    }

    /**
     * Forwards the dialog's positive button to dialPhone; the dialog and button index are not
     * used.
     */
    private fun onCallChosen(inspiration: Inspiration?, dialog: DialogInterface, i: Int) {
        dialPhone(inspiration)
    }

    /**
     * Forwards the negative button to sendEmail with the inspiration captured when the dialog was
     * built.
     */
    private fun onEmailChosen(inspiration: Inspiration?, dialog: DialogInterface, i: Int) {
        sendEmail(inspiration)
    }

    /**
     * Shares the chosen view with the inspirations string as title, then logs an analytics event
     * labelled with the reference code.
     */
    private fun onShareClicked(v: View) {
        val toBeShared = inspirationContainer ?: findViewById<DrawerLayout>(R.id.drawerLayout)
        ShareHelper.shareView(this, toBeShared!!, getString(R.string.inspirations))
        firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_share,
            R.string.ga_event_action_share_inspiration,
            { getInspiration()?.referenceCode }
        )
    }

    /**
     * Toggles the start drawer: it opens when closed and closes when open.
     */
    private fun onDrawerButtonClicked(view: View) {
        val pane = drawerLayout!!

        if (!pane.isDrawerOpen(GravityCompat.START)) {
            drawerLayout!!.openDrawer(GravityCompat.START)
        } else {
            drawerLayout!!.closeDrawer(GravityCompat.START)
        }
    }

    fun closeDrawer() {
        drawerLayout?.closeDrawers()
    }

    private fun logError(throwable: Throwable) {
        LogUtils.logThrowable(throwable)
    }

    /**
     * Single.fromCallable defers the DAO query until subscription, so it runs on the scheduler
     * that setupToolbarLabel picks with subscribeOn; the lookup uses the itinerary id as a Long
     * and the INSPIRATIONS screen.
     */
    private fun fetchInspirationLabel(it: Itinerary): Single<Resource<String>> {
        return Single.fromCallable { db.screenLabelDao.findByItineraryAndScreen(it.id.toLong(), Screen.INSPIRATIONS) }
    }

    /**
     * LiveData observers bound to this activity's lifecycle. A switch result with itineraryId -1
     * and an empty refCode counts as failure: toast, log, and the screen stays open. Otherwise the
     * id wins over the refCode; for example id 42 with refCode "X" opens MainActivity for 42,
     * while id -1 with "X" opens the inspiration as main. In both cases this screen then finishes.
     */
    fun registerObservers() {
        tripsViewModel.getInspirations().observe(this) { onDrawerItemsLoaded(it) }
        tripsViewModel.switchResult.observe(this, EventObserver {
            if (it.itineraryId == -1L && it.refCode.isEmpty()) {
                Toast.makeText(this, getString(R.string.error_itinerary_switch), Toast.LENGTH_SHORT)
                    .show()
                LogUtils.logThrowable(Exception(getString(R.string.error_itinerary_switch)))
            } else {
                if (it.itineraryId != -1L) {
                    MainActivity.launch(this, it.itineraryId, false, false)
                } else if (it.refCode.isNotEmpty()) {
                    openAsMain(this, it.refCode)
                }
                finish()
            }
        })

        // Each error pairs a string resource id, shown as a toast, with the throwable that gets
        // logged.
        tripsViewModel.errors.observe(this, EventObserver { msg ->
            Toast.makeText(this, getString(msg.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(msg.second)
        })
    }

    /**
     * A missing extra reads as -1, so removeItinerary runs only for a positive notification id.
     */
    private fun onNotificationDialogConfirmed(dialogInterface: DialogInterface, i: Int) {
        val id: Long = intent.getLongExtra(INTENT_EXTRA_NOTIFICATION_ID, -1)
        if (id > 0) {
            removeItinerary(id)
        }
    }

    /**
     * The current item is read before the pager moves, so scrollAndCenter receives both the old
     * and the tapped position. instantiateItem returns the fragment for the tapped position, which
     * is reset to its first page if it is ready.
     */
    @Subscribe
    fun nameBarClickListener(event: NameBarEvent) {
        val position = event.position
        val currentItem = nonSwipeableViewPager!!.currentItem
        LogUtils.logDebug(InspirationsActivity::class.java, "Get name bar click event with position " + position)
        nonSwipeableViewPager!!.setCurrentItem(position, true)
        val overlayFragment =
            overlayPagerAdapter?.instantiateItem(nonSwipeableViewPager!!, position) as OverlayFragment
        overlayFragment.moveToFirstIfReady()
        overlayNamesBar!!.scrollAndCenter(position, currentItem)
    }

    /**
     * Reads the database on the calling thread, which is the main thread from onCreate and from
     * the MAIN-mode update subscriber. The holder is written before onInspirationLoaded runs, even
     * when the lookup returns null.
     */
    fun loadInspiration(refCode: String) {
        LogUtils.logInfo(InspirationsActivity::class.java, "loading inspiration for refcode: $refCode")
        val inspiration = db.inspirationDao().getByReferenceCode(refCode)
        mInspirationHolder.inspiration = inspiration
        onInspirationLoaded(inspiration)
    }

    /**
     * Moves to the neighbouring section when a section's inner list hits an end. Example with
     * three sections: at index 0 a PREVIOUS event gives -1, and at index 2 a NEXT event gives 3 ≥
     * 3; both return without changes.
     */
    @Subscribe
    fun jumpListener(event: EndOfListEvent) {
        val type = event.endType
        LogUtils.logDebug(InspirationsActivity::class.java, "Jump listener get event: $type")
        // With no adapter yet the count is -1, so every desired index fails the bounds check
        // below.
        val numberOfPages = overlayPagerAdapter?.count ?: -1

        val currentPageIndex = nonSwipeableViewPager!!.currentItem

        var desiredIndex: Int =
            if (type == EndOfListEvent.EndType.PREVIOUS) currentPageIndex.minus(1) else currentPageIndex.plus(
                1
            )

        if (desiredIndex < 0 || desiredIndex >= numberOfPages) {
            return
        }

        nonSwipeableViewPager!!.setCurrentItem(desiredIndex, true)
        val overlayFragment: OverlayFragment =
            overlayPagerAdapter?.instantiateItem(nonSwipeableViewPager!!, desiredIndex) as OverlayFragment
        // The target fragment's inner page is read before any move, and the arrow visibility is
        // refreshed from that value.
        val currentPageOfFragment = overlayFragment.getCurrentPage()

        overlayFragment.updateArrowVisibility(currentPageOfFragment)

        // Stays 0 unless the section is reopened at its end, in which case it takes moveToLast's
        // return value, which the analytics label below reports.
        var newPage = 0

        // Going back opens the section at its last page, going forward at its first page
        if (event.position != currentPageOfFragment || (type == EndOfListEvent.EndType.PREVIOUS && event.position == 0)) {
            if (type == EndOfListEvent.EndType.PREVIOUS) {
                newPage = overlayFragment.moveToLast()
            } else {
                overlayFragment.moveToFirst()
            }
        }

        // The name bar scroll receives the direction, and the adapter then marks the new index as
        // current.
        overlayNamesBar!!.scrollToCenter(desiredIndex, type == EndOfListEvent.EndType.PREVIOUS)
        nameBarAdapter.setCurrentItem(desiredIndex)

        // The label lambda builds text such as "REF, Section: Food, Page: 0" from the holder's
        // reference code and the pager title.
        firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_inspirations,
            R.string.ga_event_action_inspirations_page_viewed,
            { mInspirationHolder.referenceCode + ", Section: " + overlayPagerAdapter?.getPageTitle(desiredIndex) + ", Page: " + newPage }
        )
    }

    /**
     * A null inspiration is ignored. When the inspiration has a notification flag and Play
     * Services is available, the repository call runs on io; its result is dropped, errors are
     * only logged, and the subscription is not added to compositeDisposable.
     */
    fun onInspirationLoaded(inspiration: Inspiration?) {
        if (inspiration != null) {
            setInspiration(inspiration)

            if (inspiration.hasFirebaseNotification && checkPlayServices()) {
                galsatiaRepository.sendFirebaseNotification(
                    inspiration.referenceCode,
                    inspiration.topic,
                    inspiration.token
                )
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, { logError(it) })
            }
        }
    }

    fun setInspiration(inspiration: Inspiration?) {
        this.inspiration = inspiration
    }

    /**
     * Action bar height in pixels plus the logo top margin truncated to an int. Example: 56dp at
     * density 2 gives 112 px, plus a margin of 10.5 px truncated to 10, for an offset of 122.
     */
    fun computeToolbarTopOffset() {
        val typedValue = TypedValue()

        var pixelOffset = 0
        if (theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            pixelOffset = TypedValue.complexToDimensionPixelSize(typedValue.data, resources.displayMetrics)
        }
        pixelOffset += resources.getDimension(R.dimen.logo_top_margin).toInt()
        toolbarTopOffset = pixelOffset
    }

    /**
     * Builds a new adapter for every overlay list and replaces the pager's adapter with it.
     */
    fun setupOverlayPager(overlays: List<Overlay>) {
        overlayPagerAdapter = OverlayPagerAdapter(supportFragmentManager, overlays, toolbarTopOffset)
        nonSwipeableViewPager!!.adapter = overlayPagerAdapter
    }

    /**
     * Subscribes to the DAO stream on io and handles results on the main thread. Each emission
     * becomes name bar items (title, position, state 1) and a fresh pager, so the bar and the
     * pages always come from the same list.
     */
    fun loadOverlays(inspirationIdToLoadFrom: Long) {
        LogUtils.logDebug(InspirationsActivity::class.java, "Loading overlay adapter")
        db.overlayDao().getOverlays(inspirationIdToLoadFrom)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<List<Overlay>>() {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(t: List<Overlay>) {
                    val nameBarItems = ArrayList<NameBarItem>()
                    for (overlay in t) {
                        nameBarItems.add(NameBarItem(overlay.title, overlay.position, 1))
                    }
                    setNameBarItems(nameBarItems)
                    setupOverlayPager(t)
                }
            })
    }

    /**
     * An empty list is ignored and the previous items stay. The first item gets state 0, while
     * loadOverlays gives the rest 1. The adapter is created once with the screen width in pixels;
     * later lists replace its items, notify it, and attach it again.
     */
    fun setNameBarItems(nameBarItems: List<NameBarItem>) {
        if (nameBarItems.isNotEmpty()) {
            nameBarItems[0].state = 0
            if (!this::nameBarAdapter.isInitialized) {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)

                nameBarAdapter = NameBarAdapter(nameBarItems, displayMetrics.widthPixels, this)
                overlayNamesBar!!.adapter = nameBarAdapter
            } else {
                nameBarAdapter.setItems(nameBarItems)
                nameBarAdapter.notifyDataSetChanged()
                overlayNamesBar!!.adapter = nameBarAdapter
            }
        }
    }

    /**
     * Not cancelable, so the neutral button is the only way to close it, and pressing it always
     * runs onNotificationDialogConfirmed.
     */
    fun showNotificationDialog(text: String) {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(getString(R.string.notification_dialog_title))
            .setMessage(text)
            .setNeutralButton(R.string.dismiss, this::onNotificationDialogConfirmed).show()
    }

    /**
     * New itinerary opens login for a result, and saved itineraries opens the trips list with
     * REQUEST_CODE_PICK_ITINERARY; onActivityResult handles both results. All other rows go to
     * onDrawerItemClicked.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        if (id == R.string.menu_new_itinerary.toLong()) {
            LoginActivity.startForResult(this, true)
        } else if (id == R.string.menu_saved_itineraries.toLong()) {
            startActivityForResult(Intent(this, SavedTripsActivity::class.java), REQUEST_CODE_PICK_ITINERARY)
        } else {
            onDrawerItemClicked(parent, position, id, this)
        }
    }

    /**
     * The Long row id is narrowed to an Int and matched against string resource ids. The settings
     * branch opens settings without closing the drawer; every other branch closes it.
     */
    fun onDrawerItemClicked(
        parent: AdapterView<*>,
        position: Int,
        identifier: Long,
        context: Context
    ) {
        LogUtils.logDebug(InspirationsActivity::class.java, "Drawer item clicked")

        val id = identifier.toInt()
        when (id) {
            R.string.menu_about_us -> {
                closeDrawer()
                FaqTermsAboutActivity.openAbout(context)
            }

            R.string.menu_faq -> {
                closeDrawer()
                FaqTermsAboutActivity.openFaq(context)
            }

            // Drawer rows built from trips land here. A row without a refCode only closes the
            // drawer; otherwise the outcome arrives later through the switchResult observer.
            R.string.menu_previous_itinerary -> {
                val spinnerItem =
                    parent.adapter.getItem(position) as DrawerAdapter.DrawerItemModel
                closeDrawer()
                spinnerItem.refCode?.let {
                    tripsViewModel.switchItinerary(it,spinnerItem.isInspiration, nestingConfiguration = spinnerItem.nestingConfiguration )
                }
            }

            R.string.menu_privacy_policy -> {
                closeDrawer()
                FaqTermsAboutActivity.openPrivacyPolicy(context)
            }

            // When offline, a toast is shown and nothing is refreshed; otherwise a forced refresh
            // starts and the manual-refresh analytics event is sent.
            R.string.menu_refresh -> {
                if (!NetworkMonitor.hasConnectedNetwork()) {
                    showToast(context.getString(R.string.error_network))
                } else {
                    refreshInspiration(true)
                    firebaseManager.sendAnalyticsEvent(
                        R.string.ga_event_category_refresh,
                        R.string.ga_event_action_refresh_inspiration_manual,
                        { mInspirationHolder.inspiration?.referenceCode }
                    )
                }
                closeDrawer()
            }

            R.string.menu_settings -> SettingsActivity.open(context)

            R.string.menu_terms -> {
                closeDrawer()
                FaqTermsAboutActivity.openTerms(context)
            }

            else -> {
                closeDrawer()
            }
        }
    }

    /**
     * Returns silently when offline or when the holder has no inspiration. shouldRefresh decides
     * from the force flag, the constant 86400000 and the current time in milliseconds. When it
     * agrees, the update indicator is shown and the refresh service starts with the reference code
     * under its key; onInspirationUpdateEvent later hides the indicator.
     */
    fun refreshInspiration(force: Boolean) {
        if (!NetworkMonitor.hasConnectedNetwork())
            return
        val inspiration = mInspirationHolder.inspiration
        if (inspiration != null &&
            shouldRefresh(
                inspiration,
                force,
                86400000,
                System.currentTimeMillis()
            )
        ) {
            showUpdateCheck()
            serviceStarter.startItineraryRefresh(
                "INSPIRATION_REF_NUMBER_KEY" to inspiration.referenceCode,
                forceRefresh = force
            )
        }
    }

    /**
     * Requires a non-null inspiration in the holder; onInspirationUpdateEvent calls
     * loadInspiration just before this.
     */
    fun reloadOverlays() {
        setupToolbarLabel()
        loadOverlays(mInspirationHolder.inspiration!!.id.toLong())
    }

    /**
     * Handles only the two itinerary request codes with RESULT_OK. Missing data is logged and the
     * method returns without finishing and without calling super. A non-inspiration result with id
     * -1 clears the itinerary holder and starts login; a valid id opens MainActivity. An
     * inspiration result with a refCode opens it as main. Every branch that has data finishes this
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if ((requestCode == REQUEST_CODE_SWITCH_ITINERARY || requestCode == REQUEST_CODE_PICK_ITINERARY) && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                LogUtils.logThrowable(Exception("no result data"))
                return
            }
            if (!LoginActivity.isInspiration(data)) {
                val imId = LoginActivity.getItineraryId(data)
                if (imId != -1L) {
                    val isFirstLoad = LoginActivity.isFirstLoad(data)
                    LogUtils.logDebug(
                        InspirationsActivity::class.java,
                        "have result and starting $imId animated=$isFirstLoad"
                    )

                    MainActivity.launch(this, imId, isFirstLoad, false)
                } else {
                    itineraryHolder.clear()
                    LogUtils.logThrowable(Exception("wrong itineraryId, starting login activity"))
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            } else {
                val refCode =
                    LoginActivity.getInspirationRefCode(data)
                if (refCode != null) {
                    openAsMain(this, refCode)
                    LogUtils.logThrowable(Exception("OPENED FROM INSPIRATIONS RESULT"))
                }
            }
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Setup order matters: the inspiration loads before any view exists, views are bound next, and
     * compositeDisposable exists before setupToolbarLabel and loadOverlays add subscriptions to
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        isChild = intent.getBooleanExtra(IS_CHILD_KEY, true)

        val newlyLoggedFlag = intent.getBooleanExtra(EXTRA_NEWLY_LOGGED, false)
        val refCode = intent.getStringExtra("ref_number")
        // Without a reference code there is nothing to show, so the activity finishes before any
        // layout is set.
        if (refCode == null) {
            LogUtils.logError(InspirationsActivity::class.java, "[onCreate] inspiration reference code is NULL")
            finish()
            return
        } else {
            loadInspiration(refCode)
        }

        // Both layouts must provide every id that initViews and this method dereference with !!.
        if (isChild) {
            setContentView(R.layout.activity_inspirations_child)
        } else {
            setContentView(R.layout.activity_inspirations_home)
        }

        initViews()
        registerObservers()

        compositeDisposable = CompositeDisposable()

        setSupportActionBar(toolbar)

        setupToolbarLabel()

        TransparencyTool.setupTransparency(window, findViewById<RelativeLayout>(R.id.toolbarContainer))

        shareButton!!.setOnClickListener { onShareClicked(it) }

        intent.getBooleanExtra(DB_UPGRADE_KEY, false)

        // Only the home variant has drawer behaviour: a transparent scrim, the adapter, and the
        // first load of inspirations for the drawer rows.
        if (!isChild) {
            drawerButton!!.setOnClickListener { onDrawerButtonClicked(it) }
            drawerLayout?.setScrimColor(Color.TRANSPARENT)
            setupDrawer()
            tripsViewModel.loadInspirations()
        }

        // Horizontal name bar whose flings snap to a single item through the same
        // LinearSnapHelper.
        val layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(overlayNamesBar)
        overlayNamesBar!!.onFlingListener = snapHelper
        overlayNamesBar!!.layoutManager = layoutManager
        computeToolbarTopOffset()

        // Overlays load only when an inspiration was found; otherwise the pager and name bar stay
        // empty.
        inspiration?.id?.let { loadOverlays(it.toLong()) }

        // The automatic, non-forced refresh is skipped right after login and for child screens.
        if (!newlyLoggedFlag && !isChild) {
            refreshInspiration(false)
        }
        // Opening analytics are sent only on a fresh start, not on recreation with saved state.
        // The page-view label uses the first map's title, or an empty string when there are no
        // maps.
        if (savedInstanceState == null && inspiration != null) {
            val inspiration = inspiration!!

            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_inspirations,
                R.string.ga_event_action_inspirations_opened,
                { inspiration.referenceCode }
            )
            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_inspirations,
                R.string.ga_event_action_inspirations_page_viewed,
                { inspiration.referenceCode + ", Section: " + (getInspiration()!!.maps?.toList()?.getOrNull(0)?.title ?: "") + ", Page: 1" }
            )
        }

        // A switch from a notification happens only when asked for and the carried id is positive;
        // the default of -1 skips it.
        if (intent.getBooleanExtra(SHOULD_SWITCH_ITINERARY_EXTRA_KEY, false)) {
            val longValue = intent.getLongExtra(EXTRA_INTENT_ID, -1)
            if (longValue > 0) {
                switchItinerary(longValue)
            }
        }

        // The !! holds because the presence of the key was checked first.
        if (intent.hasExtra(INTENT_EXTRA_NOTIFICATION_TEXT)) {
            val extra = intent.getStringExtra(INTENT_EXTRA_NOTIFICATION_TEXT)
            showNotificationDialog(extra!!)
        }
    }

    fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the shared indicator with the update-checking text; cancelUpdateCheck hides it.
     */
    fun showUpdateCheck() {
        UpdateIndicator.getInstance().show(getString(R.string.update_checking), this, true)
    }

    /**
     * Reloads the drawer's inspirations on every resume; in child mode drawerAdapter is null, so
     * the result is dropped in onDrawerItemsLoaded.
     */
    override fun onResume() {
        super.onResume()
        tripsViewModel.loadInspirations()
        firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_inspirations_activity_name,
            { null }
        )
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in. "tel:" is prefixed unless the stored
     * value already contains it, so "123" becomes "tel:123".
     */
    fun dialPhone(inspiration: Inspiration?) {
        LogUtils.logDebug(InspirationsActivity::class.java, "call clicked")

        firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_contact,
            R.string.ga_event_action_contact_us_phone,
            { getInspiration()?.referenceCode }
        )
        val phone = inspiration!!.phone
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.data = Uri.parse(if (phone.contains("tel:")) phone else "tel:$phone")
        startActivity(callIntent)
    }

    /**
     * Builds a mailto URI for the inspiration's address. The subject is the title (falling back to
     * the toolbar title, then the inspirations string), a dash, and the current section title; for
     * example "Rome-Food", or "Rome-" when no pager adapter exists.
     */
    fun sendEmail(inspiration: Inspiration?) {
        LogUtils.logDebug(InspirationsActivity::class.java, "send email clicked")
        firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_contact,
            R.string.ga_event_action_contact_us_mail,
            { getInspiration()?.referenceCode }
        )
        val email = inspiration!!.email
        val uri = Uri.fromParts(
            "mailto",
            email,
            null
        )
        val emailIntent = Intent(Intent.ACTION_SENDTO, uri)
        val subjectString =
            inspiration.title ?: toolbar?.title ?: getString(R.string.inspirations)
        val mapTitle = overlayPagerAdapter?.getPageTitle(nonSwipeableViewPager!!.currentItem)

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "$subjectString-${mapTitle ?: ""}")

        startActivity(emailIntent)
    }

    fun getToolbar(): Toolbar? {
        return toolbar
    }

    /**
     * Disposes every subscription that was added, including the overlay stream, the toolbar label
     * and itinerary switches.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::compositeDisposable.isInitialized) {
            compositeDisposable.dispose()
        }
    }

    /**
     * Delivered on the main thread. Events for other reference codes are ignored. A matching event
     * always reloads the inspiration, reloads overlays only when success and updated are both
     * true, and hides the update indicator in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInspirationUpdateEvent(event: InspirationUpdateEvent) {
        LogUtils.logDebug(InspirationsActivity::class.java, "Get broadcast for inspiration update in eventbus")
        if (event.refCode != mInspirationHolder.referenceCode) {
            return
        }

        loadInspiration(event.refCode)
        if (event.success && event.updated) {
            reloadOverlays()
        }
        cancelUpdateCheck()
    }

    /**
     * The itinerary from the holder is mapped to its screen label on io, and the title is set on
     * the main thread. If this chain fails, the toolbar shows the inspiration's title instead, or
     * keeps its current title when no inspiration is loaded.
     */
    fun setupToolbarLabel() {
        itineraryHolder.observe()
            .flatMap { fetchInspirationLabel(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Resource<String>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onSuccess(inspirationsLabel: Resource<String>) {
                    ToolbarTitleHelper.updateTitle(supportActionBar, getToolbar(), inspirationsLabel.data, isChild)
                }

                override fun onError(e: Throwable) {
                    getInspiration()?.let {
                        ToolbarTitleHelper.updateTitle(supportActionBar, getToolbar(), it.name, isChild)
                    }
                }
            })
    }

    /**
     * Returns CompositeDisposable.add's result, which is false once the composite has been
     * disposed. Success is ignored here; errors show a toast.
     */
    fun switchItinerary(pos: Long): Boolean {
        return compositeDisposable.add(galsatiaRepository.switchItinerary(pos, null, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { onSwitchItineraryError(it) }))
    }

    private fun onSwitchItineraryError(it: Throwable) {
        Toast.makeText(this, R.string.error_itinerary_switch, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns the local field, which can lag behind the holder after a null reload.
     */
    fun getInspiration(): Inspiration? {
        return inspiration
    }

    /** The inspiration shown on this screen (BaseActivity compares it with an overlay notification's). */
    val currentInspiration: Inspiration? get() = inspiration

    /**
     * The "ref_number" extra is a bare literal shared by onCreate and every intent builder below,
     * so all of them must use the same spelling.
     */
    companion object {
        private const val REQUEST_CODE_PICK_ITINERARY = 9882

        private const val INTENT_EXTRA_NOTIFICATION_ID = "INTENT_EXTRA_NOTIFICATION_ID"
        private const val INTENT_EXTRA_NOTIFICATION_TEXT = "INTENT_EXTRA_NOTIFICATION_TEXT"
        private const val SHOULD_SWITCH_ITINERARY_EXTRA_KEY = "SHOULD_SWITCH_ITINERARY_EXTRA_KEY"

        private const val IS_CHILD_KEY = "IS_CHILD"
        private const val REQUEST_CODE_SWITCH_ITINERARY = 415
        private const val DB_UPGRADE_KEY = "DB_UPGRADE"
        private const val EXTRA_NEWLY_LOGGED = "EXTRA_NEWLY_LOGGED"
        private const val EXTRA_INTENT_ID = "EXTRA_INTENT_ID"

        /**
         * IS_CHILD is true when either an itinerary or an inspiration is currently logged in. The
         * request code is the notification id as an Int and FLAG_UPDATE_CURRENT is used, so
         * separate notifications keep separate PendingIntents, while a repeated id refreshes the
         * extras.
         */
        fun createNotificationIntent(context: Context, refCode: String, notificationText: String, notificationId: Long, currentLoggedEntry: Pair<Itinerary?, Inspiration?>, shouldSwitch: Boolean): PendingIntent {
            val intent = Intent(context, InspirationsActivity::class.java)
            LogUtils.logInfo(InspirationsActivity::class.java, "opening inspiration from notification, ref: $refCode")
            intent.putExtra("ref_number", refCode)
            intent.putExtra(IS_CHILD_KEY, currentLoggedEntry.first != null || currentLoggedEntry.second != null)
            intent.putExtra(INTENT_EXTRA_NOTIFICATION_TEXT, notificationText)
            intent.putExtra(INTENT_EXTRA_NOTIFICATION_ID, notificationId)
            intent.putExtra(SHOULD_SWITCH_ITINERARY_EXTRA_KEY, shouldSwitch)
            intent.putExtra(EXTRA_INTENT_ID, currentLoggedEntry.first?.id)

            // Build the back stack below the notification target
            val stackBuilder = TaskStackBuilder.create(context)
            // The let block yields the builder when the itinerary has an inspiration and Unit
            // after the warning otherwise, so stackPlaced is null only when no itinerary was
            // passed. DID_AUTOOPEN is set only when that itinerary's inspiration has the same
            // reference code.
            val stackPlaced = currentLoggedEntry.first?.let {
                if (it.inspiration != null) {
                    stackBuilder.addNextIntent(Intent(context, MainActivity::class.java).apply {
                        if (it.inspiration?.referenceCode == refCode) {
                            putExtra("DID_AUTOOPEN", true)
                        }
                        putExtra(EXTRA_INTENT_ID, it.id.toLong())
                    })
                } else {
                    LogUtils.logWarningTag(
                        InspirationsActivity::class.java.simpleName,
                        "[getIntentToStartWithNotification] Someone has passed first element of pair in currentLoggedEntry as NULL"
                    )
                }
            }
            // Only when no itinerary is given does the logged-in inspiration become the bottom
            // entry, opened as home with IS_CHILD false. The notification target is always added
            // last, so it sits on top.
            if (stackPlaced == null) {
                currentLoggedEntry.second?.let {
                    val intent = Intent(context, InspirationsActivity::class.java)
                    intent.putExtra("ref_number", it.referenceCode)
                    intent.putExtra(IS_CHILD_KEY, false)
                    stackBuilder.addNextIntent(intent)
                }
            }
            stackBuilder.addNextIntent(intent)
            return stackBuilder.getPendingIntent(
                notificationId.toInt(), PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        /**
         * Starts the screen as the root of a new, cleared task in home mode; a null context makes
         * this a no-op.
         */
        fun openAsMain(from: Context?, refCode: String, newlyLogged: Boolean = false) {
            if (from == null) return

            LogUtils.logInfo(
                InspirationsActivity::class.java,
                "opening inspiration as main, ref: $refCode, newlyLogged: $newlyLogged"
            )
            val intent = Intent(from, InspirationsActivity::class.java)
            intent.putExtra("ref_number", refCode)
            intent.putExtra(EXTRA_NEWLY_LOGGED, newlyLogged)
            intent.putExtra(IS_CHILD_KEY, false)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            from.startActivity(intent)
        }

        /** The companion itself, for callers that write InspirationsActivity.launcher.start(...). */
        val launcher get() = this

        /** Opens the inspiration as the app's main screen (start, login, previous entry). */
        fun start(context: Context, refCode: String, newlyLogged: Boolean = false) = openAsMain(context, refCode, newlyLogged)

        /** Opens the inspiration of an overlay notification dialog on top of the current screen. */
        fun startFromDialog(context: Context, refCode: String) = openAsChild(context, refCode)

        /**
         * Adds no task flags, so the screen stacks on top of the caller in child mode; a null
         * context makes this a no-op.
         */
        fun openAsChild(from: Context?, refCode: String, newlyLogged: Boolean = false) {
            if (from == null) return

            LogUtils.logInfo(InspirationsActivity::class.java, "Opening inspiration as child, ref: $refCode")
            val intent = Intent(from, InspirationsActivity::class.java)
            intent.putExtra("ref_number", refCode)
            intent.putExtra(IS_CHILD_KEY, true)
            intent.putExtra(EXTRA_NEWLY_LOGGED, newlyLogged)
            from.startActivity(intent)
        }
    }
}

// Forwarders for the names this screen uses on the DAOs, the trips view model and the models.
private fun AppDatabase.inspirationDao() = inspirationDao
private fun AppDatabase.overlayDao() = overlayDao
private fun InspirationDao.getByReferenceCode(refCode: String) = findByReferenceCode(refCode)
/**
 * Returns the DAO's overlay stream, which loadOverlays subscribes to.
 */
private fun OverlayDao.getOverlays(inspirationId: Long) = observeOverlays(inspirationId)
private fun SavedTripsViewModel.getInspirations() = inspirations
private fun SettingsActivity.Companion.open(context: Context) = SettingsActivity.start(context)
/**
 * Used as the toolbar title when the screen label lookup fails.
 */
private val Inspiration.name: String? get() = title
