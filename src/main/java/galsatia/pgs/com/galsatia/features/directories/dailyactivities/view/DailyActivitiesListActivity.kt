/*
 * Shows an itinerary's daily activities as pages of a pager, with items taken from the view
 * model's by-day list. onCreate inflates the binding, sets up the toolbar, creates the
 * CompositeDisposable, registers observers, binds the screen title, attaches the pager adapter and
 * then starts loading. The disposable must exist before bindScreenTitle and loadHeaderImage use
 * it. The adapter is created after the observers are registered, which works because LiveData
 * delivers only once the activity is started. Observers update the pages, the title, error toasts,
 * navigation to an activity's detail and page moves. Launcher.start opens the screen with the
 * itinerary id stored in the intent.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import io.reactivex.disposables.Disposable

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import io.reactivex.disposables.CompositeDisposable

import app.dailyactivities.DailyActivitiesPagerAdapter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import com.appex.oliverstravels.R
import com.bumptech.glide.RequestBuilder
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import databinding.DailyActivitiesListBinding
import ui.helpers.bindScreenTitle
import app.itinerary.ui.ItineraryIdActivity
import javax.inject.Inject
import app.itinerary2.openTarget
import app.rx.BaseObserver
import app.ui.ToolbarUtils
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivitiesListViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DailyActivitiesListActivity : ItineraryIdActivity() {
    private lateinit var binding: DailyActivitiesListBinding

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<DailyActivitiesListViewModel>
    /**
     * The lazy delegate builds the view model through the injected factory, so injection has to be
     * done before viewModel is first read.
     */
    private val viewModel: DailyActivitiesListViewModel by viewModels { viewModelInjectionFactory }

    private lateinit var fragmentAdapter: DailyActivitiesPagerAdapter
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Fetches the itinerary image off the main thread and sets it on headerImage on the main
     * thread; its Disposable joins compositeDisposable, which is disposed in onDestroy.
     */
    private fun loadHeaderImage() {
        itineraryHolder.getItineraryImage()
            .backgroundSource(true, this@DailyActivitiesListActivity)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseObserver<RequestBuilder<Drawable>>() {
                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                    fileDrawableRequestBuilder.into(binding.headerImage)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    /**
     * Called last in onCreate, after compositeDisposable, the observers and the pager adapter are
     * all in place.
     */
    private fun loadData() {
        loadHeaderImage()
        viewModel.loadItinerary()
        viewModel.subscribeToScreen(Screen.ACTIVITIES)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.appBar.toolbar)
        ToolbarUtils.setupActionBar(supportActionBar!!)
        TransparencyTool.setupTransparency(window, binding.coordinator)
    }

    private fun observeViewModel() {
        viewModel.getActivitiesByDay().observe(this, {
            // Each new by-day list replaces the pager adapter's items.
            fragmentAdapter.setItems(it)
        })

        viewModel.getUrl().observe(this, {
            setTitle(it)
        })

        // Each error carries a string resource, shown as a short toast, and a throwable, which is
        // logged.
        viewModel.getErrors().observe(this, EventObserver {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second)
        })

        viewModel.getActivityDetail().observe(this, EventObserver {
            it.openTarget(this)
        })

        // For example, on page 3 of 5 a value of 1 moves to page 2 and a value of 2 moves to page
        // 4; a 1 on page 0 does nothing, and any other value is ignored.
        viewModel.getPageSelection().observe(this, EventObserver {
            with(binding.pager) {
                // 1 moves to the previous page, 2 to the next one
                when (it) {
                    1 -> if (currentItem > 0) setCurrentItem(
                        binding.pager.currentItem - 1,
                        true
                    )
                    2 -> if (currentItem < fragmentAdapter.itemCount) setCurrentItem(
                        binding.pager.currentItem + 1,
                        true
                    )
                }
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DailyActivitiesListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        compositeDisposable = CompositeDisposable()
        observeViewModel()
        bindScreenTitle(itineraryHolder, db.screenLabelDao(), Screen.ACTIVITIES, compositeDisposable)

        fragmentAdapter = DailyActivitiesPagerAdapter(this)
        binding.pager.adapter = fragmentAdapter
        loadData()
    }

    override fun onDestroy() {
        // dispose rather than clear: after this, anything added to the composite is disposed at
        // once.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so coming back to the screen is counted again.
        viewModel.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_daily_activity_list_activity_name
        )
    }

    companion object Launcher {
        /**
         * Stores the id through ItineraryIdActivity.putItineraryId so the started activity can
         * read it back from its intent.
         */
        fun start(context: Context, itineraryId: Long) {
            val intent = Intent(context, DailyActivitiesListActivity::class.java)
            ItineraryIdActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }
}

// AppDatabase exposes the DAO as a property; this screen calls it as a function.
private fun galsatia.pgs.com.galsatia.components.database.AppDatabase.screenLabelDao() = screenLabelDao
