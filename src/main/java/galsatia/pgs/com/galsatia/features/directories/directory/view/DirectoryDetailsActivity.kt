/*
 * Shows one directory item in a pager, driven by an injected view model. onCreate hands the
 * intent's directory id and from-search flag to the view model, sets up the pager and subscribes
 * to the view model's data and one-shot events, then starts the fetch. Those events switch
 * immersive fullscreen, force and later release the screen orientation, and hide the system bars.
 * Back navigation depends on the view model's fullscreen and from-search flags. start launches the
 * screen for a result under REQUEST_CODE_DIRECTORY_SCREEN.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import app.itinerary.ui.ItineraryIdActivity
import app.itinerary.ui.WindowDecorActivity
import directories.adapters.DirectoryPagerAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.appex.oliverstravels.R
import app.binding.DirectoryDetailsBinding
import app.itinerary2.DirectoryItem
import app.ui.ToolbarUtils
import javax.inject.Inject
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryDetailsViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DirectoryDetailsActivity : WindowDecorActivity() {
    private lateinit var binding: DirectoryDetailsBinding

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<DirectoryDetailsViewModel>
    private val viewModel: DirectoryDetailsViewModel by viewModels { viewModelInjectionFactory }
    private lateinit var adapter: DirectoryPagerAdapter
    /**
     * Keeps the decor view's systemUiVisibility from before fullscreen, so leaving fullscreen can
     * put those flags back.
     */
    private var savedUiVisibility: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DirectoryDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // A missing extra is passed on as -1.
        viewModel.loadDirectory(intent.getLongExtra(DIRECTORY_ID_EXTRA, -1L))
        // setFromSearch runs only when the extra is present; start always puts it.
        if (intent.hasExtra(FROM_SEARCH_EXTRA))
            viewModel.setFromSearch(intent.getBooleanExtra(FROM_SEARCH_EXTRA, false))
        adapter = DirectoryPagerAdapter(supportFragmentManager)
        binding.viewPager.adapter = adapter
        // Observers are registered before fetchDirectory triggers the load.
        observeViewModel()
        fetchDirectory()
    }

    override fun onResume() {
        super.onResume()
        viewModel.trackScreen(R.string.ga_event_category_screen_view, R.string.ga_directory_details_activity_name)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.appBar.toolbar)
        // The non-null assertion relies on setSupportActionBar having just installed the toolbar.
        ToolbarUtils.setBackButtonVisible(supportActionBar!!)
        TransparencyTool.setupTransparency(window, binding.content)
    }

    private fun observeViewModel() {
        viewModel.directory.observe(this) { updateDirectory(it) }

        // error.first is a string resource id. If error.second holds a throwable, it is only
        // logged and the screen stays open. With none, the activity returns result code 415 to its
        // caller and closes.
        viewModel.errorEvent.observe(this, EventObserver { error ->
            Toast.makeText(this, getString(error.first), Toast.LENGTH_SHORT).show()
            error.second?.let { LogUtils.logThrowable(it) } ?: run {
                setResult(415)
                finish()
            }
        })

        viewModel.fullscreenEvent.observe(this, EventObserver { enterFullscreen ->
            toggleFullscreen(enterFullscreen)
        })

        viewModel.orientationEvent.observe(this, EventObserver { isVideo ->
            updateOrientation(isVideo)
        })

        viewModel.hideSystemUiEvent.observe(this, EventObserver { hide ->
            if (hide) scheduleHideSystemUi()
        })
    }

    /**
     * The pager always gets a one-item list. Directories with video may follow the sensor; others
     * are locked to user portrait.
     */
    private fun updateDirectory(directory: DirectoryItem) {
        title = directory.title
        adapter.setItems(listOf(directory))
        requestedOrientation = if (directory.hasVideo) ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR else ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
    }

    /**
     * Entering fullscreen saves the current flags, applies immersive sticky, fullscreen and hidden
     * navigation, and hides the action bar. Leaving restores the saved flags and shows the bar.
     */
    private fun toggleFullscreen(enterFullscreen: Boolean) {
        if (enterFullscreen) {
            window?.decorView?.let {
                savedUiVisibility = it.systemUiVisibility
                it.fitsSystemWindows = true
                it.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
            supportActionBar?.hide()
        } else {
            window?.decorView?.let {
                it.fitsSystemWindows = true
                it.systemUiVisibility = savedUiVisibility
            }
            supportActionBar?.show()
        }
    }

    /**
     * Forces landscape for video and portrait otherwise, then hands orientation back to the full
     * sensor after 3000 ms.
     */
    private fun updateOrientation(isVideo: Boolean) {
        requestedOrientation = if (isVideo) ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        Handler(Looper.getMainLooper()).postDelayed({ restoreOrientation() }, 3000)
    }

    private fun restoreOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
    }

    /**
     * The hide is posted on the decor view to run 10 ms later rather than at once.
     */
    private fun scheduleHideSystemUi() {
        window?.decorView?.let { decorView ->
            decorView.postDelayed({ hideSystemUi(decorView) }, 10)
        }
    }

    private fun hideSystemUi(rootView: View) {
        rootView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    fun fetchDirectory() {
        viewModel.fetch()
    }

    /**
     * The press is consumed without closing when the screen is not fullscreen and was opened from
     * search. Otherwise the from-search flag is cleared and normal back handling runs.
     */
    override fun onBackPressed() {
        if (viewModel.isFullscreen || !viewModel.isFromSearch) {
            viewModel.setFromSearch(false)
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * context must be an AppCompatActivity, or the cast throws. The caller later gets the
         * result under REQUEST_CODE_DIRECTORY_SCREEN, such as 415 from the error path.
         */
        fun start(context: Context, itineraryId: Long, directoryId: Long, fromSearch: Boolean = false) {
            val intent = Intent(context, DirectoryDetailsActivity::class.java)
            ItineraryIdActivity.putItineraryId(intent, itineraryId)
            intent.putExtra(FROM_SEARCH_EXTRA, fromSearch)
            intent.putExtra(DIRECTORY_ID_EXTRA, directoryId)
            (context as AppCompatActivity).startActivityForResult(intent, REQUEST_CODE_DIRECTORY_SCREEN)
        }

        const val REQUEST_CODE_DIRECTORY_SCREEN = 32415
        private const val DIRECTORY_ID_EXTRA = "extra_directory_id"
        private const val FROM_SEARCH_EXTRA = "extra_directory_from_search"
    }
}
