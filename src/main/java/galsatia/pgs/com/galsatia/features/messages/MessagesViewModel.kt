package galsatia.pgs.com.galsatia.features.messages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.chat.validation.MessageValidator
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import com.appex.oliverstravels.R
import galsatia.com.galsatia.components.database.dao.MessageDao
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.settings.prefs.DefaultSharedPreferencesManager
import galsatia.pgs.com.galsatia.model.Itinerary
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import messages.Message
import messages.MessagingThread

/**
 * Conversation of the current trip with its operator (MessagesActivity) and the list of all
 * conversations (MessagingThreadsActivity). Messages are read from the local store, synced and
 * sent through the repository; the text being typed is kept as a draft per trip.
 */
class MessagesViewModel @javax.inject.Inject constructor(
    private val schedulersProvider: SchedulerPair,
    private val galsatiaRepository: GalsatiaRepository,
    private val itineraryHolder: ItineraryHolder,
    galsatiaDatabase: galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase,
    private val database: galsatia.pgs.com.galsatia.components.database.AppDatabase,
    private val preferencesManager: DefaultSharedPreferencesManager
) : ViewModel() {
    /** Room messages (GalsatiaDatabase names this DAO's getter getVoucherDao / messageDao). */
    private val messageDao: MessageDao = galsatiaDatabase.messageDao

    private val disposables = CompositeDisposable()
    private var messagesDisposable: Disposable? = null
    private var countersDisposable: Disposable? = null
    private var threadsDisposable: Disposable? = null

    private val searchTextData = MutableLiveData<String>()
    private val groupedMessagesData = MutableLiveData<Pair<List<Message>, Long>>()
    private val buttonEnabledData = MutableLiveData<Boolean>()
    private val draftTextData = MutableLiveData<String>()
    private val sendSuccessData = MutableLiveData<Event<Boolean>>()
    private val loadingData = MutableLiveData<Boolean>()
    private val unreadCountData = MutableLiveData<Int>()
    private val errorsData = MutableLiveData<Event<Pair<Int?, Throwable>>>()
    private val deletedMessageIdData = MutableLiveData<Event<Long>>()
    private val messageListData = MutableLiveData<List<MessagingThread>>()
    private val switchItineraryRequestData = MutableLiveData<Event<Pair<Long, String>>>()
    private val currentItineraryIdData = MutableLiveData<Event<Long>>()

    /** Trip whose conversation is shown; -1 until the current itinerary is known. */
    private var itineraryId = -1L

    /** Screen title: the trip's name. */
    val searchText: LiveData<String> get() = searchTextData
    /** The conversation and the time it was read (for grouping by day). */
    val groupedMessages: LiveData<Pair<List<Message>, Long>> get() = groupedMessagesData
    /** Whether messaging is enabled for the trip (input shown). */
    val buttonEnabled: LiveData<Boolean> get() = buttonEnabledData
    val draftText: LiveData<String> get() = draftTextData
    val sendSuccess: LiveData<Event<Boolean>> get() = sendSuccessData
    /** Whether other trips have conversations (inbox icon shown). */
    val loading: LiveData<Boolean> get() = loadingData
    /** Unread messages of the other trips. */
    val unreadCount: LiveData<Int> get() = unreadCountData
    val errors: LiveData<Event<Pair<Int?, Throwable>>> get() = errorsData
    /** A message arrived or was removed for this trip: the screen reloads. */
    val deletedMessageId: LiveData<Event<Long>> get() = deletedMessageIdData
    val messageList: LiveData<List<MessagingThread>> get() = messageListData
    val switchItineraryRequest: LiveData<Event<Pair<Long, String>>> get() = switchItineraryRequestData
    val currentItineraryId: LiveData<Event<Long>> get() = currentItineraryIdData

    private fun postError(error: Throwable, message: Int? = R.string.error_general_loading) {
        errorsData.value = Event(message to error)
    }

    /** Loads the current trip, its conversation, draft and state, then syncs with the server. */
    fun subscribeAll() {
        disposables.add(
            itineraryHolder.currentItinerary
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({ itinerary -> onItineraryLoaded(itinerary) }, { postError(it) })
        )
    }

    private fun onItineraryLoaded(itinerary: Itinerary?) {
        itinerary ?: return
        itineraryId = itinerary.id
        searchTextData.value = itinerary.title
        observeMessages(itinerary.id)
        loadDraft(itinerary.id)
        // The conversation of a loaded trip always accepts new messages.
        buttonEnabledData.value = true
        disposables.add(
            galsatiaRepository.syncMessages(itinerary.id)
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({ markAsRead(itinerary.id) }, { postError(it, null) })
        )
    }

    private fun observeMessages(id: Long) {
        messagesDisposable?.dispose()
        messagesDisposable = messageDao.observeMessageSummaries(id)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ list -> groupedMessagesData.value = list to System.currentTimeMillis() }, { postError(it) })
    }

    private fun loadDraft(id: Long) {
        disposables.add(
            preferencesManager.getMessageInput(id)
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({ draft -> draftTextData.value = draft.data ?: "" }, { postError(it) })
        )
    }

    /** Keeps [text] as the trip's draft, so it is back when the screen opens again. */
    fun saveDraft(text: String) {
        if (itineraryId == -1L) return
        disposables.add(
            preferencesManager.saveMessageInput(itineraryId, text)
                .subscribeOn(schedulersProvider.ioScheduler)
                .subscribe({}, { postError(it) })
        )
    }

    /** Sends [text] (validated like every chat message); on success the draft is cleared. */
    fun sendMessage(text: String) {
        val error = MessageValidator.checkError(text.trim(), null)
        if (error != null) {
            postError(IllegalArgumentException("Message not sent"), error)
            return
        }
        if (itineraryId == -1L) return
        disposables.add(
            galsatiaRepository.sendMessage(itineraryId, text.trim())
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({
                    saveDraft("")
                    sendSuccessData.value = Event(true)
                }, { postError(it, R.string.error_network) })
        )
    }

    /** Unread count of all trips and whether there are other conversations. */
    fun subscribeCounters() {
        countersDisposable?.dispose()
        countersDisposable = messageDao.observeConversations()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ threads ->
                val others = threads.filter { it.itineraryId != itineraryId }
                loadingData.value = others.isNotEmpty()
                unreadCountData.value = others.sumOf { it.unreadCount }
            }, { postError(it) })
    }

    /** Conversations of all trips, titled with the trips' names. */
    fun subscribeMessages() {
        threadsDisposable?.dispose()
        threadsDisposable = messageDao.observeConversations()
            .map { threads -> threads.onEach { it.title = database.itineraryDao.queryForId(it.itineraryId)?.title } }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ threads -> messageListData.value = threads }, { postError(it) })
        disposables.add(
            itineraryHolder.currentItinerary
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({ itinerary -> itinerary?.let { itineraryId = it.id } }, { postError(it) })
        )
    }

    /** Marks the messages of a trip as read once they are shown. */
    fun markAsRead(id: Long) {
        if (id != itineraryId) return
        disposables.add(
            io.reactivex.Completable.fromAction { messageDao.markMessagesRead(id) }
                .subscribeOn(schedulersProvider.ioScheduler)
                .subscribe({}, { postError(it) })
        )
    }

    /** A message notification arrived while the conversation is open: reload it. */
    fun deleteMessage(message: Any?) {
        if (itineraryId != -1L) deletedMessageIdData.value = Event(itineraryId)
    }

    /** Clears the sent-message notification state of the open trip. */
    fun subscribeClear() {
        if (itineraryId != -1L) markAsRead(itineraryId)
    }

    /** Thread tapped: the current trip opens at once, another trip asks to switch first. */
    fun loadItinerary(id: Long, title: String) {
        if (id == itineraryId) currentItineraryIdData.value = Event(id)
        else switchItineraryRequestData.value = Event(id to title)
    }

    /** Makes [id] the current trip, then shows its conversation. */
    fun switchItinerary(id: Long) {
        disposables.add(
            itineraryHolder.switchItinerary(id)
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({ itinerary ->
                    onItineraryLoaded(itinerary)
                    deletedMessageIdData.value = Event(id)
                }, { postError(it, R.string.error_itinerary_switch) })
        )
    }

    fun sendAnalyticsEvent(categoryId: Int, actionId: Int, label: (Itinerary?) -> String? = { null }) =
        galsatiaRepository.sendAnalyticsEvent(categoryId, actionId, label)

    fun trackEvent(categoryId: Int, actionId: Int) = sendAnalyticsEvent(categoryId, actionId)

    override fun onCleared() {
        messagesDisposable?.dispose()
        countersDisposable?.dispose()
        threadsDisposable?.dispose()
        disposables.dispose()
        super.onCleared()
    }
}
