/*
 * Lists the directories of one itinerary, named by the id in the starting Intent, over a
 * background image loaded for that itinerary. initData gives the view model the id and screen, and
 * the view model then drives the screen through LiveData. The directory list fills the adapter and
 * the title sets the activity title, while one-shot events either open a chosen item or show an
 * error toast. The background load is an Rx subscription held in compositeDisposable, which
 * onDestroy disposes. The toolbar search action opens DirectorySearchActivity.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import directories.adapters.DirectoryListAdapter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import com.appex.oliverstravels.R
import com.bumptech.glide.RequestBuilder
import app.binding.DirectoryListBinding
import app.itinerary.ui.ItineraryIdActivity
import javax.inject.Inject
import app.itinerary2.DirectoryItem
import app.itinerary2.openTarget
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.rx.SimpleObserver
import app.ui.ToolbarUtils
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryListViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DirectoryListActivity : ItineraryIdActivity() {

    companion object {
        /**
         * Only the itinerary id goes into the Intent, and ItineraryIdActivity exposes it again as
         * itineraryId.
         */
        fun start(context: Context, itineraryId: Long) {
            val starter = Intent(context, DirectoryListActivity::class.java)
            ItineraryIdActivity.putItineraryId(starter, itineraryId)
            context.startActivity(starter)
        }
    }

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<DirectoryListViewModel>
    /**
     * The delegate creates the view model lazily on first access, so the factory must already be
     * injected when viewModel is first read.
     */
    private val viewModel: DirectoryListViewModel by viewModels { viewModelInjectionFactory }

    private lateinit var binding: DirectoryListBinding

    private lateinit var direcoryItemAdapter: DirectoryListAdapter
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * The image source is prepared on the io scheduler, and the Glide request is applied on the
     * main thread. The subscription joins compositeDisposable, which must therefore exist before
     * this runs, and onDestroy cancels a load that is still pending.
     */
    private fun loadThumbnail() {
        itineraryHolder.getItineraryImage().backgroundSource(true, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<RequestBuilder<Drawable>>() {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                    fileDrawableRequestBuilder.into(binding.directoryListBackground)
                }
            })
    }

    private fun initData() {
        loadThumbnail()
        viewModel.setItineraryId(itineraryId)
        viewModel.setScreen(Screen.DIRECTORY)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.includeToolbar.toolbar)
        ToolbarUtils.setupActionBar(supportActionBar!!)
        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }

    private fun registerObservers() {
        viewModel.directories().observe(this, ::onDirectoriesChanged)
        viewModel.title().observe(this, ::onTitleChanged)
        // Each event is handled once, and the chosen item is opened through openTarget with this
        // activity as context.
        viewModel.openEvent().observe(this, EventObserver {
            it.openTarget(this@DirectoryListActivity)
        })
        // The event pair holds a string resource for the toast and an optional throwable, which is
        // logged only when present.
        viewModel.errorEvent().observe(this, EventObserver {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            it.second?.let { e -> LogUtils.logThrowable(e) }
        })
    }

    private fun onDirectoriesChanged(directories: List<DirectoryItem>) {
        direcoryItemAdapter.setDirectories(directories)
    }

    private fun onTitleChanged(title: String) {
        this@DirectoryListActivity.title = title
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this exact pair of request and result codes closes the activity; every other result
        // goes to super.
        if (requestCode == 32415 && resultCode == 415) {
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DirectoryListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        // Created before initData, because loadThumbnail adds its subscription to it.
        compositeDisposable = CompositeDisposable()

        // LiveData delivers values only once the activity is started, so onDirectoriesChanged runs
        // only after the adapter below has been set.
        registerObservers()

        direcoryItemAdapter = DirectoryListAdapter(viewModel)

        binding.directoryList.adapter = direcoryItemAdapter

        initData()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the search screen, so each visit is
        // tracked.
        viewModel.trackScreenView(R.string.ga_event_category_screen_view, R.string.ga_directory_list_activity_name)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> {
                DirectorySearchActivity.start(this)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
