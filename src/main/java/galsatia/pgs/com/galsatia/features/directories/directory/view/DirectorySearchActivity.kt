/*
 * Runs a directory search screen that waits for typing to pause before searching. Each edit to the
 * criteria field cancels any queued search. Text longer than three characters queues a search that
 * runs one second later through the view model. Results, errors and progress events come back as
 * observed view-model streams: results fill the adapter, errors show a toast, and progress opens
 * the details screen. The background comes from a path passed in the launch intent (kept on the
 * view model) or, when there is none, from an Rx image stream whose subscription is held in a
 * CompositeDisposable. onDestroy removes the watcher, drops any queued search and disposes that
 * subscription.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import directories.adapters.SearchResultAdapter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.widget.Toast
import androidx.activity.viewModels
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import app.binding.DirectorySearchBinding
import ui.helpers.ObservingTextWatcher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import app.rx.SimpleObserver
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import ui.search.DirectorySearchViewModel

class DirectorySearchActivity : BaseActivity() {

    companion object SearchLauncher {
        @JvmField
        val activityClass = DirectorySearchActivity::class.java

        /**
         * The extra is added only when backgroundUrl is non-null. onCreate reads the same key,
         * copies it to viewModel.searchQuery, and setupBackground then loads it instead of the
         * itinerary image.
         */
        fun start(context: Context, backgroundUrl: String? = null) {
            val intent = Intent(context, DirectorySearchActivity::class.java)
            backgroundUrl?.let {
                intent.putExtra("extra_background_path", it)
            }
            context.startActivity(intent)
        }
    }

    lateinit var binding: DirectorySearchBinding

    private lateinit var searchResultsAdapter: SearchResultAdapter

    private lateinit var compositeDisposable: CompositeDisposable

    private val handler = Handler(Looper.getMainLooper())

    private var pendingSearch: Runnable? = null

    private val textWatcher = object: ObservingTextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Every keystroke cancels the queued runnable, so only the last edit within a
            // one-second pause leads to a search.
            pendingSearch?.let { handler.removeCallbacks(it) }
        }

        override fun afterTextChanged(s: Editable?) {
            // The length must exceed 3 and null counts as 0: "abcd" (4) queues a search, while
            // "abc" clears the result list instead.
            if ((s?.length ?: 0) > 3) {
                // Debounce: the search starts one second after the last edit
                pendingSearch = Runnable { startSearch(s.toString()) }
                pendingSearch?.let {
                    handler.postDelayed(it, 1000)
                }
            } else {
                searchResultsAdapter.clear()
            }
        }
    }

    private fun startSearch(searchCriteria: String) {
        // This repeats the watcher's rule, so a call with three or fewer characters does nothing.
        if (searchCriteria.length > 3) {
            LogUtils.logInfo(activityClass, "SEARCH START! [$searchCriteria]")
            viewModel.search(searchCriteria)
        }
    }

    private fun observeBackgroundImage() {
        itineraryHolder.getItineraryImage()
            .backgroundSource(true, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: SimpleObserver<RequestBuilder<Drawable>>() {
                // The subscription is registered so that the dispose call in onDestroy stops
                // further onNext calls into the binding.
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(requestBuilder: RequestBuilder<Drawable>) {
                    requestBuilder.into(binding.directorySearchBackground)
                }
            })
    }

    private fun setupBackground() {
        // A path from the intent wins over the itinerary image stream; only one of the two sources
        // is used.
        if (viewModel.searchQuery != null) {
            val requestBuilder = Glide.with(this)
                .load(viewModel.searchQuery)
            requestBuilder.into(binding.directorySearchBackground)
        } else {
            observeBackgroundImage()
        }
        // The itinerary load runs in both branches, whichever background source was chosen.
        viewModel.loadItinerary()
    }

    private fun setupTransparency() {
        TransparencyTool.setupBetterTransparency(window, binding.contentContainer)
        TransparencyTool.resetTopInsetFor(binding.directorySearchResultList)
    }

    private fun registerObservers() {
        viewModel.itineraries.observe(this) { list ->
            searchResultsAdapter.setDirectories(list)
        }
        viewModel.errors.observe(this, EventObserver { error ->
            Toast.makeText(this, getString(error.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(error.second)
        })
        // Each progress event carries a pair whose two parts are passed to
        // DirectoryDetailsActivity.start, together with true.
        viewModel.progress.observe(this, EventObserver {
            DirectoryDetailsActivity.start(this, it.first, it.second, true)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DirectorySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupTransparency()

        // This must be created before setupBackground, because onSubscribe in
        // observeBackgroundImage adds to this lateinit field.
        compositeDisposable = CompositeDisposable()

        binding.directorySearchCriteriaText.addTextChangedListener(textWatcher)
        // The adapter is built before registerObservers, since the itineraries observer writes
        // into it.
        searchResultsAdapter = SearchResultAdapter(viewModel)
        binding.directorySearchResultList.adapter = searchResultsAdapter
        registerObservers()

        val backgroundUrl: String? = intent.getStringExtra("extra_background_path")
        backgroundUrl?.let { viewModel.searchQuery = it }

        setupBackground()

        binding.directorySearchCriteriaText.requestFocus()

        binding.directorySearchCancelButton.setOnClickListener {
            // The queued search is cancelled before the view-model reset so that it cannot run a
            // search after the reset.
            pendingSearch?.let { handler.removeCallbacks(it) }
            viewModel.reset()
            finish()
        }
    }

    override fun onDestroy() {
        binding.directorySearchCriteriaText.removeTextChangedListener(textWatcher)
        pendingSearch?.let { handler.removeCallbacks(it) }
        // Disposing ends the background image subscription added in observeBackgroundImage.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<DirectorySearchViewModel>
    /**
     * The view model is created lazily on first access, so viewModelInjectionFactory must already
     * be set when onCreate first touches viewModel.
     */
    private val viewModel: DirectorySearchViewModel by viewModels { viewModelInjectionFactory }
}
