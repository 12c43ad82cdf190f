/*
 * Shows an itinerary's journal, either as a pager of day pages or as one single-day fragment,
 * depending on which view model stream emits. onCreate sets up the toolbar, reads the requested
 * day, attaches the observers and only then asks the view model to load. Each layout observer
 * first starts a journal sync on a non-mobile connection, or else reloads the day items directly.
 * The finished sync comes back as an EventBus event, which is received only between onStart and
 * onStop and reloads the day items. The current page is kept in the saved state and returned to
 * the caller on finish.
 */
package galsatia.pgs.com.galsatia.features.journals.view.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import app.ui.ToolbarUtils
import adapter.JournalPagerAdapter
import app.itinerary.ui.ItineraryIdActivity
import app.binding.JournalBinding
import com.appex.oliverstravels.R
import network.NetworkMonitor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import screens.ScreenAvailability
import app.services.ServiceLauncher
import app.itinerary3.DayUtils
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import io.reactivex.disposables.CompositeDisposable
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService
import galsatia.pgs.com.galsatia.features.journals.view.fragment.JournalsFragment
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import journal.viewmodel.JournalViewModel
import journal.viewmodel.*
import javax.inject.Inject

/**
 * Result extra holding the page index shown when the activity finishes.
 */
private const val JOURNAL_DAY_PAGE = "JOURNAL_DAY_PAGE"
/**
 * Day number passed by start; it defaults to 0 when absent.
 */
private const val EXTRA_DAY = "extra_day"
/**
 * Bundle key for the pager position, written in onSaveInstanceState and read back in preparePager.
 */
private const val DAY_POSITION_KEY = "DAY_POSITION_KEY"
/**
 * Lets the single-day fragment be found again after recreation and when a permission result
 * arrives.
 */
private const val SINGLE_DAY_FRAGMENT_TAG = "SingleDayFragmentTag"
/**
 * Only permission results carrying this code are handled in onRequestPermissionsResult.
 */
private const val TAKE_IMAGE_PERMISSIONS_REQUEST_CODE = 9122

class JournalActivity : BaseJournalActivity() {

    companion object {

        private val TAG = JournalActivity::class.java.simpleName

        fun start(context: Context, itineraryId: Long, day: Int) {
            val intent = Intent(context, JournalActivity::class.java)
            ItineraryIdActivity.putItineraryId(intent, itineraryId)
            intent.putExtra(EXTRA_DAY, day)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: JournalBinding

    /**
     * Null until preparePager runs, and it stays null in single-day mode;
     * onRequestPermissionsResult relies on this to tell the two modes apart.
     */
    private var pagerAdapter: JournalPagerAdapter? = null

    private var initialDay: Int = 0

    private val disposables = CompositeDisposable()
    private val eventBus: EventBus = EventBus.getDefault()

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<JournalViewModel>

    /**
     * viewModels builds the view model on first access with the injected factory, so its first use
     * must come after injection.
     */
    private val viewModel: JournalViewModel by viewModels { viewModelInjectionFactory }
    @Inject
    lateinit var serviceStarter: ServiceLauncher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = JournalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        initialDay = intent.getIntExtra(EXTRA_DAY, 0)
        registerObservables()
        // The saved state is passed in so it comes back inside the emitted pair or triple and can
        // drive restoring.
        viewModel.loadItinerary(savedInstanceState)

        val screen = Screen.POSTS
        // The subscription is added to disposables, so it ends in onDestroy.
        ScreenAvailability.observe(this, itineraryHolder, db.itineraryDao, screen, disposables)
    }

    override fun finish() {
        // Must run before super.finish so the caller receives the page index with RESULT_OK.
        val intent = intent.putExtra(JOURNAL_DAY_PAGE, binding.viewPager.currentItem)
        setResult(RESULT_OK, intent)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onStart() {
        super.onStart()
        eventBus.register(this)
    }

    override fun onStop() {
        // Unregistering before super.onStop pairs with the register in onStart, so sync events
        // only reach a started activity.
        eventBus.unregister(this)
        super.onStop()
    }

    @Subscribe
    fun onJournalsRefreshEvent(event: SyncJournalService.Marker) {
        // A sync has finished, so the day items are reloaded from the view model.
        viewModel.loadDailyItems(false, false)
    }

    /**
     * Called by a day's list when it asks for a journal sync; the list itself starts the service.
     */
    fun onSyncRequested() {
        LogUtils.logDebugTag(TAG, "journal sync requested")
    }

    private fun showNextDay() {
        binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, true)
    }

    private fun showPreviousDay() {
        binding.viewPager.setCurrentItem(binding.viewPager.currentItem - 1, true)
    }

    private fun preparePager(dailyViewModelList: List<DailyViewModel>,
                             itinerary: Itinerary, savedInstanceState: Bundle?) {
        LogUtils.logDebugTag(TAG, "preparing pager, items = " + dailyViewModelList.size)
        pagerAdapter = JournalPagerAdapter(
                supportFragmentManager,
                dailyViewModelList,
                itinerary.clients.isNotEmpty(),
                itinerary.isJournalEditable,
        )

        // indexOf returns -1 when the found item is not in the list, for example when it is null,
        // and that -1 reaches setCurrentItem below.
        val initialPage = dailyViewModelList.indexOf(DayUtils.findDayAtOrBefore(dailyViewModelList, initialDay))
        with(binding.viewPager) {
            adapter = pagerAdapter
            visibility = View.VISIBLE

            when {
                savedInstanceState != null -> {
                    // -1 means the key is absent, which falls back to initialPage. A saved
                    // position such as 4 takes priority over the requested day.
                    val restoredPage = savedInstanceState.getInt(DAY_POSITION_KEY, -1)
                    if (restoredPage != -1) {
                        setCurrentItem(restoredPage, false)
                    } else {
                        setCurrentItem(initialPage, false)
                    }
                }
                else -> setCurrentItem(initialPage, false)
            }
        }

        // The pager and the single-day container are never shown together.
        binding.journalSingleDayContainer.visibility = View.GONE
    }

    private fun prepareSingleDay(itinerary: Itinerary, savedInstanceState: Bundle?) {
        LogUtils.logDebugTag(TAG, "preparing single day")

        // After recreation the fragment manager restores the earlier fragment under the same tag,
        // so a new one is added only on a fresh start.
        if (savedInstanceState == null) {
            val fragment = JournalsFragment()
            fragment.arguments = JournalsFragment.createArgsWithOptions(
                itineraryId,
                itinerary.clients.isNotEmpty(),
                itinerary.isJournalEditable)
            supportFragmentManager.beginTransaction()
                    .replace(binding.journalSingleDayContainer.id, fragment, SINGLE_DAY_FRAGMENT_TAG)
                    .commit()
        }

        binding.viewPager.visibility = View.GONE
        binding.journalSingleDayContainer.visibility = View.VISIBLE
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        // Not null right after setSupportActionBar has been given the toolbar.
        val actionBar = supportActionBar!!
        ToolbarUtils.setupActionBar(actionBar)
        
        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }

    private fun registerObservables() {
        // Each loading event moves the pager by one page, forward for true and back for false.
        viewModel.loadingData.observe(this, EventObserver{ isLoading ->
            if (isLoading) {
                showNextDay()
            } else {
                showPreviousDay()
            }
        })

        // A pair of itinerary and saved state switches the screen to single-day mode.
        viewModel.itineraryBundleData.observe(this, EventObserver {
            startSyncIfOnline()
            prepareSingleDay(it.first, it.second) })

        // A triple of day list, itinerary and saved state switches the screen to pager mode.
        viewModel.tripData.observe(this, EventObserver {
            startSyncIfOnline()
            preparePager(it.first, it.second, it.third) })
    }

    private fun startSyncIfOnline() {
        val networkMonitor = NetworkMonitor
        // The sync needs a connected network that is not only mobile. With mobile data alone, the
        // else branch reloads the local items instead.
        if (networkMonitor.hasConnectedNetwork() && !networkMonitor.hasMobileConnectionOnly()) {
            // The refresh event is posted before the sync service starts for this itinerary id.
            viewModel.postRefreshEvent()
            serviceStarter.startItineraryService(SyncJournalService::class.java, itineraryId)
        } else {
            LogUtils.logDebugTag(TAG, "Sync not started (no internet connection or connection is mobile)")
            viewModel.loadDailyItems(false, false)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == TAKE_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // An empty grantResults means the request was cancelled, so it counts as not granted.
            val permissionGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (permissionGranted) {
                val dailyFragment = pagerAdapter?.getFragmentAt(binding.viewPager.currentItem)
                // Only the single-day fragment is asked to take a picture here
                if (dailyFragment == null) {
                    // The unchecked cast lets a missing fragment through as null, and ?: return
                    // then stops there without taking a picture.
                    val journalsFragment =  supportFragmentManager.findFragmentByTag(SINGLE_DAY_FRAGMENT_TAG)
                            as JournalsFragment? ?: return
                    journalsFragment.dispatchTakePictureIntent(this)
                }
            } else {
                // A denial only shows the rationale text; nothing is requested again.
                Toast.makeText(this, getString(R.string.camera_permission_rational),
                        Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first one, so returning to the screen logs another
        // view.
        firebaseManager.logEvent(
                R.string.ga_event_category_screen_view,
                R.string.ga_journal_activity_name,
                null
        )
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Written before super so the bundle carries the page that preparePager's restore branch
        // reads.
        savedInstanceState.putInt(DAY_POSITION_KEY, binding.viewPager.currentItem)
        super.onSaveInstanceState(savedInstanceState)
    }

}
