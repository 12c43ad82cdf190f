/*
 * Shows an itinerary's days, either as a swipeable gallery or as one fragment when only one day
 * exists. The entry points pass a day id, a closest day number, a date text and a hide-days flag
 * as extras. onCreate reads these extras and loads the view models off the main thread. The result
 * goes to showDailyViewModels, which picks the starting page. Every subscription goes into one
 * CompositeDisposable, which is disposed in onDestroy.
 */
package galsatia.pgs.com.galsatia.features.daily.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar

import app.daily.DailyPagerAdapter
import app.itinerary.ui.ItineraryIdActivity
import app.itinerary3.DayUtils.findDayAtOrBefore
import app.sync.DailyRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import views.ViewIds
import com.appex.oliverstravels.R

import app.share.ShareHelper
import app.ui.ToolbarUtils

import app.rx.BaseObserver

import ui.helpers.bindScreenTitle

import galsatia.pgs.com.galsatia.components.GalleryView
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.journals.view.activity.BaseJournalActivity
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DailyActivity: BaseJournalActivity() {

    /**
     * Injected repository that turns the current itinerary into the list of day view models.
     */
    @Suppress("PropertyName")
    @Inject
    lateinit var dailyObservables: DailyRepository
    /**
     * Stays null when zero or one day is shown, because only the multi-day path creates it.
     */
    private var adapter: DailyPagerAdapter? = null
    /**
     * Passed to both the pager adapter and the single-day fragment.
     */
    private var hideDays: Boolean = false
    /**
     * Collects the title binding and the loading subscription, so both are cancelled when the
     * activity is destroyed.
     */
    private val disposables = CompositeDisposable()

    companion object {
        fun start(context: Context, itineraryId: Long, closestDay: Int?, dayId: Long?, hideDays: Boolean) {
            val i = Intent(context, DailyActivity::class.java)
            i.putExtra("EXTRA_CLOSEST_DAY", closestDay)
            i.putExtra("EXTRA_DAY_ID", dayId)
            i.putExtra("EXTRA_HIDE_DAYS", hideDays)
            ItineraryIdActivity.launcher.putItineraryId(i, itineraryId)
            context.startActivity(i)
        }

        // Opens the day whose date text equals date (summary rows); dayNumber, when given, is the
        // fallback closest day.
        fun newInstance(context: Context, itineraryId: Long, dayNumber: Int?, date: String?, fromSummary: Boolean) {
            val i = Intent(context, DailyActivity::class.java)
            // A null day number is stored as 0, so the fallback day is always defined.
            i.putExtra("EXTRA_CLOSEST_DAY", dayNumber ?: 0)
            i.putExtra("EXTRA_DATE", date)
            i.putExtra("EXTRA_HIDE_DAYS", fromSummary)
            ItineraryIdActivity.putItineraryId(i, itineraryId)
            context.startActivity(i)
        }
    }

    ////// lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily)
        setupToolbar()
        // Binds the toolbar title to the label stored for the DAILY screen.
        bindScreenTitle(itineraryHolder, db.screenLabelDao, Screen.DAILY, disposables)

        // Must be read before loading, because the display code passes this flag on.
        hideDays = intent.getBooleanExtra("EXTRA_HIDE_DAYS",false)

        loadDailyViewModels()
        // The "opened" event is sent only on a fresh start, not when the activity is recreated
        // from saved state.
        if(savedInstanceState == null) {
            firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_sbi, R.string.ga_event_action_sbi_opened, { it?.name })
        }
    }

    override fun onResume() {
        super.onResume()
        firebaseManager.sendCurrentAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_sbi_activity_name, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    private fun loadDailyViewModels() {
        // -1 is the sentinel for "no day id given"; it becomes null before selection.
        val dayId = intent.getLongExtra("EXTRA_DAY_ID", -1)
        val closestDay = intent.getIntExtra("EXTRA_CLOSEST_DAY", 0)
        // Loads the itinerary and its view models on the io scheduler, then delivers the list on
        // the main thread for the UI work.
        itineraryHolder.currentItinerary().toObservable()
            .flatMap { dailyObservables.getDailyViewModels(it).toObservable() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<DailyViewModel>>() {
                override fun onSubscribe(d: Disposable) { disposables.add(d) }
                override fun onNext(dailies: List<DailyViewModel>) {
                    showDailyViewModels(dailies, if (dayId > -1) dayId else null, closestDay)
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_share) {
            val type = getString(R.string.daily)
            ShareHelper.share(this@DailyActivity, type)

            firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_sbi, { itinerary ->
                val model = findViewById<GalleryView>(ViewIds.galleryView)?.let { view -> adapter?.getDailyViewModel(view.currentItem) }
                model?.let { "${itinerary?.name}, Day: ${it.dayNumber}" } ?: itinerary?.title
            })
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // after a journal result, show the page after the returned day page
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val dayPage = data?.getIntExtra("JOURNAL_DAY_PAGE", 0) ?: 0
            findViewById<GalleryView>(ViewIds.galleryView).currentItem = dayPage + 1
        }
    }

    private fun showDailyViewModels(dailies: List<DailyViewModel>, dayId: Long?, closestDay: Int) {
        // With no days there is nothing to show, so the activity closes.
        if(dailies.isEmpty()) {
            finish()
            return
        }

        // A single day skips the gallery and uses a fragment instead.
        if(dailies.size == 1) {
            showSingleDay(dailies[0])
            return
        }

        // find the daily matching the id, else the one for the closest day
        // A summary day is opened by its date text (newInstance); its id then selects the page.
        val dayId = intent.getStringExtra("EXTRA_DATE")?.let { date -> dailies.find { it.dateText == date }?.dailyId } ?: dayId
        // An id that matches no day falls back to the first page rather than failing.
        val dailyViewModel = if(dayId != null) {
            dailies.find { it.dailyId == dayId } ?: dailies[0]
        } else {
            // With no id or date, the closest day number picks the page through findDayAtOrBefore.
            findDayAtOrBefore(dailies, closestDay)
        }
        adapter = DailyPagerAdapter(this, dailies, hideDays)
        findViewById<GalleryView>(ViewIds.galleryView).setAdapter(adapter!!)
        // The page index is the chosen model's position in the list: with day ids 10, 11 and 12
        // and dayId 11, the gallery opens at index 1.
        findViewById<GalleryView>(ViewIds.galleryView).currentItem = dailies.indexOf(dailyViewModel)

        firebaseManager.sendLabelledAnalyticsEvent(R.string.ga_event_category_sbi, R.string.ga_event_action_sbi_day_viewed, {
            "${it?.name}, Day: ${dailyViewModel.dayNumber}"
        })
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.d_toolbar))
        // Safe to dereference only because setSupportActionBar was called on the line above.
        ToolbarUtils.setupActionBar(supportActionBar!!)
        TransparencyTool.setupTransparency(this@DailyActivity.window, findViewById<FrameLayout>(ViewIds.d_appbar))
    }

    private fun showSingleDay(dailyViewModel: DailyViewModel) {
        // Puts the day's fragment into the single-day container; no gallery or adapter is set up
        // in this path.
        supportFragmentManager.beginTransaction()
            .replace(R.id.single_daily_container, DailyFragment.newInstance(dailyViewModel, hideDays))
            .commit()

        firebaseManager.sendLabelledAnalyticsEvent(R.string.ga_event_category_sbi, R.string.ga_event_action_sbi_day_viewed, {
            "${it?.name}, Single day"
        })
    }
}
