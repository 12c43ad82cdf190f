/*
 * Shows the user's message threads in a RecyclerView and handles switching to another itinerary
 * through a confirmation dialog. registerObservers connects the view model's streams to the
 * screen. A switch request opens the dialog, and confirming it calls switchItinerary. The
 * resulting currentItineraryId event then either starts MessagesActivity or goes back, depending
 * on the flag given to start. The BaseActivity notification callbacks are overridden with empty
 * bodies, so notifications trigger nothing on this screen.
 */
package galsatia.pgs.com.galsatia.features.messages.threads

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import events.AutoOpeningNotificationEvent
import events.FlightReminderEvent
import events.FlightUpdateNotification
import events.GeneralNotification
import events.MessagingNotification
import events.SingleNotification
import javax.inject.Inject
import app.messaging2.MessagesAdapter
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity
import galsatia.pgs.com.galsatia.features.messages.MessagesViewModel

class MessagingThreadsActivity : BaseActivity() {
    companion object Launcher {
        /**
         * fromMessages is stored under the REBUILD_STACK_ON_SWITCH_TO_CURRENT extra. The
         * currentItineraryId observer reads it back to choose between starting MessagesActivity
         * and going back.
         */
        fun start(context: Context, fromMessages: Boolean = false) {
            val intent = Intent(context, MessagingThreadsActivity::class.java)
            intent.putExtra("REBUILD_STACK_ON_SWITCH_TO_CURRENT", fromMessages)
            context.startActivity(intent)
        }
    }

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<MessagesViewModel>

    /**
     * The view model is created lazily through the injected factory on first access, which is in
     * registerObservers during onCreate. The factory must therefore be injected by then.
     */
    private val viewModel: MessagesViewModel by viewModels { viewModelInjectionFactory }

    private lateinit var adapter: MessagesAdapter

    private fun setActivityTitle(title: String) {
        setTitle(title)
    }

    /**
     * Only the captured itineraryId is used here. The outcome arrives later through the
     * currentItineraryId observer.
     */
    private fun onSwitchConfirmed(itineraryId: Long, dialog: DialogInterface, which: Int) {
        viewModel.switchItinerary(itineraryId)
    }

    private fun onSwitchCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    override fun onNotificationReceived(event: GeneralNotification) {
    }

    override fun onMessagingNotificationReceived(event: MessagingNotification) {
    }

    private fun openSwitchDialog(itineraryId: Long, name: String): AlertDialog.Builder {
        val builder = AlertDialog.Builder(this)
        val message = getString(R.string.switching_message)
        // switching_message is used as a format string, with the itinerary name as its only
        // argument.
        builder.setMessage(String.format(message, name))
        // The lambda captures itineraryId, so confirming switches to the itinerary from this
        // particular request.
        builder.setPositiveButton(getString(R.string.ok)) { dialog, which -> onSwitchConfirmed(itineraryId, dialog, which) }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> onSwitchCancelled(dialog, which) }
        val dialog = builder.create()
        dialog.show()
        return builder
    }

    private fun registerObservers() {
        viewModel.searchText.observe(this, Observer { text ->
            setActivityTitle(text)
        })

        viewModel.messageList.observe(this, Observer { messageList ->
            adapter.setThreads(messageList)
        })

        viewModel.switchItineraryRequest.observe(this, EventObserver{ event ->
            val id = event.first
            val name = event.second
            openSwitchDialog(id, name)
        })

        viewModel.currentItineraryId.observe(this, EventObserver { id ->
            val intent = intent
            // The extra defaults to false, so an activity started without it simply goes back once
            // the switch is reported.
            val rebuildStack = intent.getBooleanExtra("REBUILD_STACK_ON_SWITCH_TO_CURRENT", false)

            if (rebuildStack) {
                MessagesActivity.start(this, id)
            } else {
                onBackPressed()
            }
        })

        viewModel.deletedMessageId.observe(this, EventObserver { id ->
            MessagesActivity.start(this, id)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messaging_threads)

        // The messageList observer uses adapter, which is only assigned two lines later. This
        // works because LiveData delivers nothing to an observer until the lifecycle reaches
        // STARTED, which happens after onCreate returns.
        registerObservers()

        adapter = MessagesAdapter(viewModel)

        findViewById<RecyclerView>(R.id.recycler_view).let { recyclerView ->
            recyclerView.adapter = adapter
        }

        // Messages are subscribed only after the adapter is attached, so the first list has
        // somewhere to go.
        viewModel.subscribeMessages()
    }

    override fun onResume() {
        super.onResume()
        // This runs in onResume, so every return to the screen records a screen view, not just its
        // first creation.
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_messaging_threads_activity_name)
    }

    override fun onOverlayNotificationReceived(event: AutoOpeningNotificationEvent) {

    }

    override fun onSingleNotificationReceived(event: SingleNotification) {

    }

    override fun onFlightReminderReceived(event: FlightReminderEvent) {

    }

    override fun onFlightUpdateNotificationReceived(event: FlightUpdateNotification) {

    }
}
