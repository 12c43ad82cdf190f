/*
 * Acts as the launch screen: it asks the view model to resolve what to open and routes to the main
 * screen, the required details form, inspirations or login. A non-cancellable upgrade dialog is
 * shown while a database upgrade runs. It is driven by broadcasts whose receivers are registered
 * between onStart and onStop, and by a check in onResume. Most routes are posted one second later
 * on a shared handler, whose pending posts are removed in onDestroy.
 */
package galsatia.pgs.com.galsatia.features.start

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.appex.oliverstravels.R
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import injection.InjectableActivity
import javax.inject.Inject
import app.itinerary4.ItineraryRefResolver
import app.start.StartViewModel
import galsatia.pgs.com.galsatia.components.base.app.BaseApp
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity
import galsatia.pgs.com.galsatia.features.login.FormMode
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Basic entry point
 */
class StartActivity : InjectableActivity() {

    @Inject lateinit var viewModelInjectionFactory: ViewModelFactory<StartViewModel>
    private val viewModel by viewModels<StartViewModel> { viewModelInjectionFactory }

    /**
     * Holds at most one dialog; every path that shows one dismisses the previous dialog first.
     */
    private var upgradeDialog: AlertDialog? = null

    private val handler = Handler()

    private val upgradeStartReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) {
            upgradeDialog?.dismiss()
            upgradeDialog = AlertDialog.Builder(this@StartActivity)
                .setCancelable(false)
                .setMessage(R.string.app_upgrading).show()
        }
    }
    /**
     * A missing itineraryId extra reads as -1, and then the dialog is only dismissed and nothing
     * is opened.
     */
    private val upgradeEndReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) {
            upgradeDialog?.dismiss()
            val itineraryId = i.getLongExtra("itineraryId", -1)
            if (itineraryId != -1L) {
                MainActivity.open(this@StartActivity, itineraryId)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Observers are attached before resolve so the result event has a registered observer.
        observeViewModel()

        viewModel.resolve()
    }

    override fun onStart() {
        super.onStart()
        // Receivers are registered only while the activity is started, matching
        // unregisterReceivers in onStop.
        viewModel.registerReceivers(
                Pair(upgradeStartReceiver, IntentFilter("dbUpgradeStartIntent")),
                Pair(upgradeEndReceiver, IntentFilter("dbUpgradeEndIntent"))
        )
    }

    override fun onResume() {
        super.onResume()
        // Covers an upgrade that began while the receivers were not registered, for example while
        // the activity was stopped.
        if ((application as BaseApp).isUpgradingDatabase()) {
            upgradeDialog?.dismiss()
            upgradeDialog = AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.app_upgrading).show()
        }
    }

    override fun onStop() {
        super.onStop()
        viewModel.unregisterReceivers(upgradeStartReceiver, upgradeEndReceiver)
        upgradeDialog?.dismiss()
    }

    override fun onDestroy() {
        // Drops any pending one-second navigation so it cannot start another screen after this
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun observeViewModel() {
        viewModel.result.observe(this, EventObserver<ItineraryRefResolver.ResolveResult> {
            // Inspirations open at once, without the delay; any result type not listed here falls
            // through to login.
            when (it) {
                is ItineraryRefResolver.ResolveResult.ItineraryResult -> startMainDelayed(it.itinerary.id.toLong())
                is ItineraryRefResolver.ResolveResult.StayWithoutMandatoryFieldsResult -> startRequiredDetails(it.itinerary.timeZone)
                is ItineraryRefResolver.ResolveResult.InspirationResult -> {
                    InspirationsActivity.start(this@StartActivity, it.inspiration.referenceCode)
                    finish()
                }
                else -> triggerLogin()
            }
        })
        // A failed resolve is logged and then treated like an unresolved result, sending the user
        // to login.
        viewModel.error.observe(this, EventObserver<Throwable> {
            LogUtils.logException(it)
            triggerLogin()
        })
    }

    private fun startMainDelayed(itineraryId: Long) {
        // Waits 1000 ms on the handler before opening the main screen.
        handler.postDelayed({ startMain(itineraryId) }, 1000)
    }

    private fun startMain(itineraryId: Long) {
        LogUtils.logInfo(javaClass, "starting main for $itineraryId")
        MainActivity.start(this, itineraryId)
        finish()
        // No enter animation for the next screen, while this one fades out.
        overridePendingTransition(0, R.anim.fade_out)
    }

    private fun startRequiredDetails(timezone: String) {
        handler.postDelayed({ startRequiredDetails2(timezone) }, 1000)
    }

    private fun startRequiredDetails2(tz: String) {
        LoginActivity.startForm(this, FormMode.REQUIRED_PERSONAL_DETAILS, tz)
        finish()
        overridePendingTransition(0, R.anim.fade_out)
    }

    private fun triggerLogin() {
        handler.postDelayed({ startLogin() }, 1000)
    }

    private fun startLogin() {
        LoginActivity.start(this)
        finish()
        overridePendingTransition(0, R.anim.fade_out)
    }
}
