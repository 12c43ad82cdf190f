/*
 * Shows the details of one voucher. onCreate reads the voucher id from the intent, hands it to
 * VoucherDetailsViewModel, registers observers and then starts loading. The loaded item decides
 * the window title, which of the video, image or text fragments fills the container, and the
 * orientation policy. Error events show a toast and log the throwable. Loading, progress and
 * download events toggle immersive mode, lock orientation for a while, or hide the system bars
 * again. start() builds an intent carrying both the itinerary id and the voucher id.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.view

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
import com.appex.oliverstravels.R
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import app.binding.VoucherDetailsBinding
import app.itinerary2.VoucherItem
import javax.inject.Inject
import app.ui.ToolbarUtils
import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VoucherDetailsViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class VoucherDetailsActivity : WindowDecorActivity() {
    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<VoucherDetailsViewModel>
    /**
     * Built by the injected factory on first access, which happens in onCreate, so the factory has
     * to be set by then.
     */
    private val viewModel: VoucherDetailsViewModel by
    viewModels { viewModelInjectionFactory }
    private lateinit var binding: VoucherDetailsBinding
    /**
     * Keeps the decor view's flags from before fullscreen so they can be restored; it starts at 0.
     */
    private var savedSystemUiVisibility: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VoucherDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // A missing extra gives -1. The id is set before observers are registered and before
        // loading starts.
        viewModel.voucherId = intent.getLongExtra(EXTRA_VOUCHER_ID, -1)
        observeViewModel()
        loadVoucher()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back to the screen records another screen view.
        viewModel.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_voucher_details_activity_name
        )
    }

    private fun loadVoucher() {
        viewModel.loadItinerary()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        // The toolbar was set as the action bar on the line above, so the !! holds here.
        val actionBar = supportActionBar!!
        ToolbarUtils.setupActionBar(actionBar)
        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }

    private fun observeViewModel() {
        viewModel.getVoucherDetails().observe(this, ::onDetailsLoaded)
        // Each error event carries a string resource and a throwable, destructured here.
        viewModel.getErrors().observe(this, EventObserver { (res, throwable) ->
            Toast.makeText(this, getString(res), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(throwable)
        })
        viewModel.getLoadingState().observe(this, EventObserver {
            setFullscreen(it)
        })
        viewModel.getProgressState().observe(this, EventObserver {
            lockOrientation(it)
        })
        viewModel.getDownloadState().observe(this, EventObserver {
            if (it)
                scheduleHideSystemUi()
        })
    }

    private fun setFullscreen(enabled: Boolean) {
        if (enabled) {
            window?.decorView?.let { decorView ->
                savedSystemUiVisibility = decorView.systemUiVisibility
                decorView.fitsSystemWindows = true
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }
            supportActionBar?.hide()
        } else {
            window?.decorView?.let { decorView ->
                decorView.fitsSystemWindows = true
                decorView.systemUiVisibility = savedSystemUiVisibility
            }
            supportActionBar?.show()
        }
    }

    private fun lockOrientation(lock: Boolean) {
        // true locks to user landscape and false to user portrait; in both cases orientation is
        // set to full sensor 3000 ms later.
        requestedOrientation = if (lock)
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        else
            ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        Handler(Looper.getMainLooper()).postDelayed({ requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR }, 3000L)
    }

    private fun scheduleHideSystemUi() {
        // After 10 ms this reapplies the same immersive flags as setFullscreen, but it neither
        // saves the previous flags nor hides the action bar.
        window?.decorView?.let { decorView ->
            decorView.postDelayed({
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }, 10L)
        }
    }

    private fun onDetailsLoaded(voucherItem: VoucherItem) {
        title = voucherItem.title
        showVoucherFragment(voucherItem)
        // Video vouchers may rotate freely; all others stay in user portrait.
        requestedOrientation = when (voucherItem.hasVideo) {
            true -> ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            else -> ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        }
    }

    private fun showVoucherFragment(voucherItem: VoucherItem) {
        // hasVideo wins, so a voucher with both video and image gets the video fragment. A voucher
        // with neither gets the text fragment.
        val fragment = when {
            voucherItem.hasVideo -> VoucherVideoFragment.newInstance().also {
                LogUtils.logInfo(VoucherDetailsActivity::class.java, "Video details screen")
            }
            !voucherItem.hasVideo && voucherItem.hasImage -> VoucherImageFragment.newInstance().also {
                LogUtils.logInfo(VoucherDetailsActivity::class.java, "Text & Image details screen")
            }
            else -> VoucherTextFragment.newInstance().also {
                LogUtils.logInfo(VoucherDetailsActivity::class.java, "Text only details screen")
            }
        }

        // replace swaps out any fragment already in the container, so a repeated details emission
        // does not stack fragments.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.voucherDetailsContainer, fragment)
            .commit()
    }

    companion object {
        private const val EXTRA_VOUCHER_ID = "extra_voucher_id"

        /**
         * The itinerary id goes in through ItineraryIdActivity.putItineraryId; the voucher id goes
         * under EXTRA_VOUCHER_ID, which onCreate reads back.
         */
        fun start(context: Context, itineraryId: Long, voucherId: Long) {
            val starter = Intent(context, VoucherDetailsActivity::class.java)
            ItineraryIdActivity.putItineraryId(starter, itineraryId)
            starter.putExtra(EXTRA_VOUCHER_ID, voucherId)
            context.startActivity(starter)
        }
    }
}
