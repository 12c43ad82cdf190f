/*
 * Hosts the details screen for a single daily activity. onCreate reads the activity id from the
 * intent, hands it to the view model, registers observers and only then calls loadDetails, so the
 * first result already has a listener. When an item arrives, a video, image or text fragment is
 * placed in the container and the screen orientation is set. One-shot download events from the
 * view model drive immersive mode and orientation. Immersive mode stores the previous system UI
 * flags in savedSystemUiVisibility and restores them when it ends.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import app.itinerary.ui.ItineraryIdActivity
import app.itinerary.ui.WindowDecorActivity
import app.binding.DailyActivityDetailsBinding
import com.appex.oliverstravels.R
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import javax.inject.Inject
import app.itinerary2.DailyActivityItem
import app.ui.ToolbarUtils
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivityDetailsViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DailyActivityDetailsActivity : WindowDecorActivity() {

    /**
     * Lazily created through the injected factory, so it must not be touched before injection has
     * filled viewModelInjectionFactory.
     */
    val viewModel: DailyActivityDetailsViewModel by viewModels { viewModelInjectionFactory }
    private lateinit var binding: DailyActivityDetailsBinding

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<DailyActivityDetailsViewModel>

    /**
     * Holds the decor view flags captured on entering immersive mode; it starts at 0, so leaving
     * immersive mode without entering it first sets the flags to 0.
     */
    private var savedSystemUiVisibility = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DailyActivityDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // -1 is used when the extra is absent, which is the case when the activity is not launched
        // through start.
        val activityId = intent.getLongExtra(EXTRA_ACTIVITY_ID, -1L)
        viewModel.setActivityId(activityId)
        registerObservers()
        loadActivity()
    }

    override fun onResume() {
        super.onResume()
        viewModel.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_daily_activity_details_activity_name
        )
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.appBar.toolbar)
        ToolbarUtils.setupActionBar(supportActionBar!!)
        TransparencyTool.setupTransparency(window,binding.container)
    }

    private fun loadActivity() = viewModel.loadDetails()

    private fun hideSystemUiAfterDelay() {
        val decorView = window?.decorView ?: return
        // The 10 ms post lets the pending UI work run before the flags are reapplied.
        decorView.postDelayed({
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        },
            10L
        )
    }

    private fun showDetailsFragment(item: DailyActivityItem) {
        // Video takes priority: an item with both video and image gets the video fragment, and
        // only an image-without-video item gets the image fragment.
        val fragment = when {
            item.hasVideo() -> {
                LogUtils.logInfo(DailyActivityDetailsActivity::class.java, "Video details screen")
                DailyActivityVideoFragment.newInstance()
            }

            !item.hasVideo() && item.hasImage() -> {
                LogUtils.logInfo(DailyActivityDetailsActivity::class.java, "Text & Image details screen")
                DailyActivityImageFragment.newInstance()
            }

            else -> {
                LogUtils.logInfo(DailyActivityDetailsActivity::class.java, "Text only details screen")
                DailyActivityTextFragment.newInstance()
            }
        }
        // replace swaps out any fragment from an earlier emission, so a new item replaces the old
        // screen instead of stacking on top of it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.activityDetailsContainer, fragment).commit()
    }

    private fun setImmersiveMode(immersive: Boolean) {
        if (immersive) {
            window?.decorView?.let {
                // Captured before the flags are overwritten so the else branch can restore them.
                savedSystemUiVisibility = it.systemUiVisibility
                it.fitsSystemWindows = true
                it.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
            supportActionBar?.hide()
        } else {
            window?.decorView?.let {
                it.fitsSystemWindows = true
                it.systemUiVisibility = savedSystemUiVisibility
            }
            supportActionBar?.show()
        }
    }

    /**
     * true locks to user landscape and false to user portrait; 3000 ms later the main-thread
     * handler switches to the full sensor either way.
     */
    private fun updateOrientation(allowRotation: Boolean) {
        requestedOrientation =
            if (allowRotation) ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        // Hand orientation back to the sensor after a short delay
        Handler(Looper.getMainLooper()).postDelayed(
            {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            },
            3000L
        )
    }

    private fun registerObservers() {
        // Runs on each emission: it sets the title, swaps the detail fragment and resets
        // orientation, with portrait for non-video items and sensor-driven rotation for video.
        viewModel.getActivity().observe(this) { activityItem ->
            title = activityItem.title
            showDetailsFragment(activityItem)
            requestedOrientation = if (!activityItem.hasVideo())
                ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
        // The error pair carries a string resource id, which is shown as a toast, and a throwable,
        // which is logged.
        viewModel.getErrors().observe(this, EventObserver { errorText ->
            Toast.makeText(this, getString(errorText.first), Toast.LENGTH_SHORT).show()
            LogUtils.logException(errorText.second)
        })
        // The Boolean selects the direction: true enters immersive mode and false restores the
        // saved flags and the action bar.
        viewModel.getDownloadActive().observe(this, EventObserver { immersive ->
            setImmersiveMode(immersive)
        })
        viewModel.getDownloadDone().observe(this, EventObserver { landscape ->
            updateOrientation(landscape)
        })
        // Only a true payload acts; false is ignored.
        viewModel.getDownloadFailed().observe(this, EventObserver {
            if (it)
                hideSystemUiAfterDelay()
        })
    }

    companion object {
        private const val EXTRA_ACTIVITY_ID = "extra_activity_id"

        /**
         * Packs the itinerary id through ItineraryIdActivity and the activity id under
         * EXTRA_ACTIVITY_ID, which onCreate reads back.
         */
        private fun getStartIntent(context: Context, itineraryId: Long, activityId: Long): Intent {
            val intent = Intent(context, DailyActivityDetailsActivity::class.java)
            ItineraryIdActivity.putItineraryId(intent, itineraryId)
            intent.putExtra(EXTRA_ACTIVITY_ID, activityId)
            return intent
        }

        fun start(
            context: Context,
            itineraryId: Long,
            activityId: Long
        ) = context.startActivity(getStartIntent(context, itineraryId, activityId))
    }
}

// DailyActivityItem keeps these flags as properties; this screen asks them as functions.
private fun app.itinerary2.DailyActivityItem.hasVideo() = hasVideo
private fun app.itinerary2.DailyActivityItem.hasImage() = hasImage
