package galsatia.pgs.com.galsatia.features.messages

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.app.TaskStackBuilder
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import com.bumptech.glide.RequestBuilder
import app.itinerary3.Event
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import events.AutoOpeningNotificationEvent
import events.FlightReminderEvent
import events.FlightUpdateNotification
import events.GeneralNotification
import events.MessagingNotification
import events.SingleNotification
import ui.helpers.ObservingTextWatcher
import ui.helpers.hideKeyboard
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.messaging.MessagingAdapter
import messages.Message
import network.NetworkMonitor
import app.rx.SimpleObserver
import app.ui.ToolbarUtils
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.messages.threads.MessagingThreadsActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class MessagesActivity : BaseActivity() {
    private var inboxItem: MenuItem? = null

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<MessagesViewModel>
    private val viewModel: MessagesViewModel by viewModels { viewModelInjectionFactory }
    private lateinit var compositeDisposable: CompositeDisposable
    private lateinit var messagesAdapter: MessagingAdapter

    private fun loadImage() {
        itineraryHolder.getItineraryImage().backgroundSource(true, this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<RequestBuilder<Drawable>>() {
                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                    fileDrawableRequestBuilder.into(findViewById<ImageView>(R.id.messages_background))
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    private fun refresh() {
        loadImage()
        viewModel.subscribeAll()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        ToolbarUtils.setupActionBar(supportActionBar!!)
        TransparencyTool.setupBetterTransparency(window, findViewById<FrameLayout>(R.id.toolbar_container))
    }

    private fun registerObservers() {
        viewModel.deletedMessageId.observe(this, { reloadMessages(it) })
        viewModel.searchText.observe(this, { updateTitle(it) })
        viewModel.groupedMessages.observe(this, { updateMessages(it) })
        viewModel.buttonEnabled.observe(this, { updateInputVisibility(it) })
        viewModel.draftText.observe(this, { setInputText(it) })
        viewModel.sendSuccess.observe(this, EventObserver {
            // The input is cleared only on a success event, so the typed text stays after a failed
            // send.
            findViewById<EditText>(R.id.messages_input).text.clear()
            hideKeyboard()
        })
        viewModel.loading.observe(this, { updateMenuItemVisibility(it) })
        viewModel.unreadCount.observe(this, { updateUnreadBadge(it) })
        viewModel.errors.observe(this, EventObserver {
            // An error without a string resource falls back to the generic loading message.
            Toast.makeText(this, getString(it.first ?: R.string.error_general_loading), Toast.LENGTH_SHORT)
                .show()
            LogUtils.logThrowable(it.second)
        })
    }

    private fun onSendClick(view: View) {
        if (!NetworkMonitor.hasConnectedNetwork()) {
            Toast.makeText(this@MessagesActivity, R.string.error_network, Toast.LENGTH_SHORT).show()
        } else {
            val text = findViewById<EditText>(R.id.messages_input).text
            // Blank or whitespace-only input is never sent.
            if (!text.isBlank()) {
                viewModel.sendMessage(text.toString())
            }
        }
    }

    private fun onInboxClick(item: MenuItem, view: View) {
        onOptionsItemSelected(item)
    }

    private fun updateUnreadBadge(cnt: Int) {
        if (inboxItem != null && inboxItem!!.actionView != null) {
            val txtv = inboxItem!!.actionView.findViewById<TextView>(R.id.inbox_badge)
            if (txtv != null) {
                txtv.text = cnt.toString()
                // INVISIBLE rather than GONE keeps the badge's space; zero or a negative count
                // hides it.
                txtv.visibility = if (cnt >= 1) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    private fun reloadMessages(it: Event<Any>) {
       refresh()
    }

    private fun updateTitle(it: String?) {
        title = it
    }

    private fun updateMessages(pair: Pair<List<Message>, Long>) {
        messagesAdapter.setItems(pair.first, pair.second)
        val adapter = findViewById<RecyclerView>(R.id.messages_list).adapter
        if (adapter != null) {
            // An empty adapter gives -1 here.
            val last = adapter.itemCount - 1
            findViewById<RecyclerView>(R.id.messages_list).scrollToPosition(last)
        }
    }

    private fun updateInputVisibility(it: Boolean) {
        findViewById<LinearLayout>(R.id.messages_input_layout).visibility = if (it) View.VISIBLE else View.GONE
    }

    private fun setInputText(it: String) {
        findViewById<EditText>(R.id.messages_input).setText(it)
    }

    private fun updateMenuItemVisibility(loading: Boolean) {
        inboxItem?.isVisible = loading
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)
        setupToolbar()
        // Must exist before anything calls refresh, since loadImage's onSubscribe adds to this
        // container.
        compositeDisposable = CompositeDisposable()
        // LiveData delivers values only once the activity is started, so these observers can be
        // registered before messagesAdapter is assigned below.
        registerObservers()

        messagesAdapter = MessagingAdapter()
        findViewById<RecyclerView>(R.id.messages_list).adapter = messagesAdapter


        // An itinerary id in the intent goes to switchItinerary instead of refresh; the -1 default
        // is never read because hasExtra is checked first.
        if (intent.hasExtra("EXTRA_INTENT_ID")) {
            viewModel.switchItinerary(intent.getLongExtra("EXTRA_INTENT_ID", -1))
        }else{
            refresh()
        }
        // Sending starts disabled; the watcher below enables it once the input holds
        // non-whitespace text.
        findViewById<ImageView>(R.id.messages_send).isEnabled = false

        (findViewById<EditText>(R.id.messages_input)).addTextChangedListener(object : ObservingTextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                viewModel.saveDraft(editable?.toString().orEmpty())
                findViewById<ImageView>(R.id.messages_send).isEnabled =
                    !findViewById<EditText>(R.id.messages_input).text.isBlank()
            }
        })

        findViewById<ImageView>(R.id.messages_send).setOnClickListener(::onSendClick)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.inbox, menu)
        val item = menu.findItem(R.id.action_inbox)
        // Starts hidden; updateMenuItemVisibility later sets it from the loading value.
        item.isVisible = false
        // Forward clicks on the action view's icon to the menu handler
        item.actionView.findViewById<ImageView>(R.id.inbox_icon).setOnClickListener { v -> onInboxClick(item, v)}
        // Until this runs, the badge and visibility observers find inboxItem null and do nothing.
        inboxItem = item
        // Called only after inboxItem is set, so counter updates can reach the badge view.
        viewModel.subscribeCounters()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onFlightReminderReceived(event: FlightReminderEvent) {
        viewModel.markAsRead(event.reminder.itineraryId)
    }

    override fun onFlightUpdateNotificationReceived(event: FlightUpdateNotification) {

        viewModel.markAsRead(event.update.itineraryId)
    }

    override fun onMessagingNotificationReceived(event: MessagingNotification) {

        // A messaging notification that arrives while this screen is open is passed to
        // deleteMessage.
        viewModel.deleteMessage(event.message)
    }

    override fun onNotificationReceived(event: GeneralNotification) {

        viewModel.markAsRead(event.itineraryId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The keyboard is hidden for every menu item, not only the inbox.
        hideKeyboard()
        return when (item.itemId) {
            R.id.action_inbox -> {
                MessagingThreadsActivity.Launcher.start(this)
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onOverlayNotificationReceived(event: AutoOpeningNotificationEvent) {
        viewModel.markAsRead(event.itineraryId)
    }

    override fun onResume() {
        super.onResume()
        viewModel.trackEvent(R.string.ga_event_category_screen_view, R.string.ga_messages_activity_name)
        // Runs on every resume, not only the first one.
        viewModel.subscribeClear()
    }

    override fun onSingleNotificationReceived(event: SingleNotification) {
        viewModel.markAsRead(event.itineraryId)
    }

    companion object {
        fun start(context: Context, itineraryId: Long? = null){
            val starter = Intent(context, MessagesActivity::class.java)
            itineraryId?.let { starter.putExtra("EXTRA_INTENT_ID", it) }
            context.startActivity(starter)
        }

        fun startWithBackStack(context: Context, id: Long){
            val stackBuilder = TaskStackBuilder.create(context)

            // Only MainActivity gets the id here, so MessagesActivity opens without it and calls
            // refresh; Back leads to MainActivity.
            stackBuilder.addNextIntent(Intent(context, MainActivity::class.java).apply { putExtra("EXTRA_INTENT_ID", id) })
            stackBuilder.addNextIntent(Intent(context, MessagesActivity::class.java))
            stackBuilder.startActivities()
        }

        fun createPendingIntent(context: Context, id: Long) : PendingIntent? {
            val stackBuilder = TaskStackBuilder.create(context)

            // Both activities get the id, so MessagesActivity switches itinerary itself and
            // MainActivity sees DID_AUTOOPEN.
            stackBuilder.addNextIntent(Intent(context, MainActivity::class.java).apply {
                putExtra("DID_AUTOOPEN", true)
                putExtra("EXTRA_INTENT_ID", id) })
            stackBuilder.addNextIntent(Intent(context, MessagesActivity::class.java).apply {
                putExtra("EXTRA_INTENT_ID", id)
            })
            // Only the low 32 bits of id become the request code, so ids 1 and 4294967297 share
            // one PendingIntent, and FLAG_UPDATE_CURRENT then overwrites the extras of the earlier
            // one.
            return stackBuilder.getPendingIntent(id.toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
