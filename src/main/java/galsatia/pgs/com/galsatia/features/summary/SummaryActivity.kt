/*
 * Shows an itinerary's summary screen: a toolbar with a share action, a header image and a
 * RecyclerView of days. onCreate wires things up in a set order: the toolbar, the
 * CompositeDisposable, LiveData observers on SummaryViewModel, the DaysAdapter, and then the
 * loads. Results come back through those observers as DaysState, TitleState and NavigationEvent
 * values. The header image comes through a separate Rx chain, and its subscription is held in the
 * CompositeDisposable until onDestroy disposes it.
 */
package galsatia.pgs.com.galsatia.features.summary

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.itinerary.ui.ItineraryIdActivity
import app.itinerary.ui.WindowDecorActivity
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import summary.DaysAdapter
import summary.SummaryState.DaysState
import summary.SummaryState.NavigationEvent
import summary.SummaryState.TitleState
import com.appex.oliverstravels.R
import views.ViewIds
import com.bumptech.glide.RequestBuilder
import app.share.ShareHelper
import app.ui.ToolbarUtils
import io.reactivex.schedulers.Schedulers
import app.rx.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class SummaryActivity : WindowDecorActivity() {

    companion object {
        /**
         * Use [Context.startActivity] to start [SummaryActivity].
         *
         * @param context Context
         * @param itineraryId Itinerary ID
         */
        fun start(context: Context, itineraryId: Long) {
            val intent = Intent(context, SummaryActivity::class.java)
            ItineraryIdActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<SummaryViewModel>
    /**
     * Created lazily on first access, which happens in registerObservers, so
     * viewModelInjectionFactory must already be injected when onCreate reaches that call.
     */
    private val viewModel: SummaryViewModel by viewModels { viewModelInjectionFactory }

    /**
     * Holds the header-image subscription. It is created in onCreate and disposed in onDestroy.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    private lateinit var daysAdapter: DaysAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_summary)
        setupToolbar()
        // Must exist before loadHeaderImage runs, because that chain's onSubscribe adds its
        // Disposable here.
        compositeDisposable = CompositeDisposable()
        registerObservers()
        // Observers are registered before the adapter exists. This works because LiveData only
        // delivers once the activity is at least started, which is after onCreate has returned.
        daysAdapter = DaysAdapter(viewModel)
        val rvDays: RecyclerView = findViewById(ViewIds.rvDays)
        rvDays.adapter = daysAdapter

        loadData()
        loadHeaderImage()
    }

    override fun onResume() {
        super.onResume()
        // Analytics
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_summary_activity_name)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a header-image load that is still running, so it never writes into this
        // destroyed activity's views.
        compositeDisposable.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true marks the share item as handled. Any other id goes to the superclass.
            R.id.action_share -> {
                shareScreenshot()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun loadHeaderImage() {
        // The image source is resolved on the io scheduler, and the Glide request is applied on
        // the main thread because views may only be touched there.
        itineraryHolder.imageRequest()
            .backgroundSource(true, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Observer<RequestBuilder<Drawable>>() {
                override fun onNext(requestBuilder: RequestBuilder<Drawable>) {
                    val imageView: ImageView = findViewById(ViewIds.itinerary_pink_info_image)
                    requestBuilder.into(imageView)
                }

                override fun onSubscribe(d: Disposable) {
                    // Registering the Disposable lets onDestroy cancel the load.
                    compositeDisposable.add(d)
                }
            })
    }

    private fun loadData() {
        // Both loads only start subscriptions. Their results arrive later through the observers in
        // registerObservers, not as return values.
        viewModel.loadDays()
        viewModel.loadTitle(Screen.SUMMARY)
    }

    private fun openDaily(event: NavigationEvent.OpenDay) {
        // dayNumber is null, so DailyActivity gets the day by its date. event.flag is passed on as
        // fromSummary.
        DailyActivity.newInstance(this, itineraryId = itineraryId, dayNumber = null, date = event.day.date, fromSummary = event.flag)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)

        // Cannot be null here, because setSupportActionBar was just called with the toolbar.
        val actionBar = supportActionBar!!
        ToolbarUtils.setupActionBar(actionBar)
        TransparencyTool.setupTransparency(window, findViewById<FrameLayout>(ViewIds.toolbar_container))
    }

    private fun registerObservers() {
        // Tied to this activity's lifecycle, so the observers are removed when it is destroyed.
        viewModel.getDaysData().observe(this, androidx.lifecycle.Observer<DaysState>(this::onDaysState))

        viewModel.getTitleData().observe(this, androidx.lifecycle.Observer<TitleState>(this::onTitleState))

        // Only OpenDay events are handled. They are posted by SummaryViewModel.openDay.
        viewModel.getNavigationEvents().observe(this, EventObserver { event: NavigationEvent ->
            when (event) {
                is NavigationEvent.OpenDay -> {
                    openDaily(event)
                }
            }
        })
    }

    private fun onDaysState(state: DaysState) {
        // On DaysError the failure is only logged. The adapter is not touched, so it keeps what it
        // last showed.
        when (state) {
            is DaysState.DaysLoaded -> daysAdapter.showDays(state.days, state.flag)
            is DaysState.DaysError -> LogUtils.logThrowable(state.error)
        }
    }

    private fun onTitleState(state: TitleState) {
        // A loaded title replaces the activity title, which the support action bar displays.
        when (state) {
            is TitleState.TitleLoaded -> title = state.title
            is TitleState.TitleError -> LogUtils.logThrowable(state.error)
        }
    }

    private fun shareScreenshot() {
        val title = getString(R.string.summary)
        // Shares the localized summary string as plain text. The lambda below maps the itinerary,
        // which may be null, to its label for the analytics event.
        ShareHelper.shareText(this, title)

        // Analytics
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_summary) { itinerary -> itinerary?.label }
    }
}
