/*
 * Shows one day's journal notes in a swipe-to-refresh list and lets the user add, share, edit and
 * photograph notes. It shares an activity-scoped JournalViewModel with its host. onCreateView
 * copies the arguments into that view model and stores the day's DailyViewModel under
 * dailyPosition. onViewCreated then builds the adapter and registers observers, and view model
 * events drive adapter updates and calls to startSync. startSync launches SyncJournalService
 * through ServiceLauncher, depending on the network type. compositeDisposable and binding live
 * only from onCreateView to onDestroyView, so every background load and binding access must fall
 * inside that window.
 */
package galsatia.pgs.com.galsatia.features.journals.view.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.appex.oliverstravels.R
import com.bumptech.glide.RequestBuilder

import app.binding.FragmentJournalBinding
import app.itinerary3.EventObserver
import ui.helpers.hideKeyboardFromFragment
import network.NetworkMonitor
import app.rx.BaseObserver
import app.services.ServiceLauncher
import app.share.ShareHelper
import app.sync.JournalRepository
import app.chat.validation.MessageValidator
import journal.viewmodel.JournalViewModel
import journal.viewmodel.*

import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.journals.camera.CameraListenerFragment
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService
import galsatia.pgs.com.galsatia.features.journals.view.activity.AddOrEditJournalActivity
import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity
import galsatia.pgs.com.galsatia.features.journals.view.adapter.JournalListAdapter
import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView
import galsatia.pgs.com.galsatia.features.journals.view.model.JournalItem
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The host activity must be a BaseActivity for analytics, and a JournalActivity whenever startSync
 * runs, because both are reached through unchecked casts.
 */
class JournalsFragment : CameraListenerFragment() {

    @Inject
    lateinit var repository: JournalRepository
    @Inject
    lateinit var serviceStarter: ServiceLauncher
    @Inject
    lateinit var itineraryHolder: ItineraryHolder
    /**
     * Created anew in each onCreateView, since a disposed CompositeDisposable immediately disposes
     * anything added later; ImageLoadObserver adds its subscription here.
     */
    lateinit var compositeDisposable: CompositeDisposable

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! access relies on being
     * called in that span.
     */
    private var binding: FragmentJournalBinding? = null

    /**
     * Key into viewModel.dailyModels and viewModel.indicatorMap; it stays 0 unless the arguments
     * carry both the position and the daily model.
     */
    var dailyPosition: Int = 0
    var adapter: JournalListAdapter? = null
    /**
     * Scoped to the activity, so sibling fragments for other days share the same maps, each using
     * its own dailyPosition key.
     */
    private val viewModel by activityViewModels<JournalViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    private fun initAdapter() {
        // When detached, the day id is logged and the adapter is not built, so the null-safe
        // adapter calls elsewhere do nothing.
        if (!isAdded) {
            val exception = Exception("day#${viewModel.getDayId(dailyPosition)}|Fragment not added")
            LogUtils.logThrowable(exception)
            return
        }

        // Only when loadPhotoInto returns true is the itinerary background also requested for the
        // same ImageView.
        if (viewModel.loadPhotoInto(binding!!.journalFragmentBackgroundImage, dailyPosition)) {
            loadBackground(binding!!.journalFragmentBackgroundImage)
        }
        adapter = JournalListAdapter(viewModel, viewModel.dailyModels.get(dailyPosition))
        binding!!.recyclerView.adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentJournalBinding.inflate(inflater, container, false)
        // Initialize view model variables from the arguments
        arguments?.let { bundle ->
            viewModel.setTrackingEnabled(bundle.getBoolean(ARG_HAS_PARTICIPANTS, true))
            // Missing keys fall back to tracking enabled and offline mode off; the ARG_HIDE_DAYS
            // key carries the isOfflineMode flag written by createArgsWithOptions.
            viewModel.setOfflineMode(bundle.getBoolean(ARG_HIDE_DAYS, false))
            // Both keys are required together; with only one present, dailyPosition stays 0 and no
            // daily model is stored.
            if (bundle.containsKey(ARG_DAILY_POSITION) && bundle.containsKey(ARG_DAILY_VM)) {
                dailyPosition = bundle.getInt(ARG_DAILY_POSITION)
                viewModel.dailyModels.put(dailyPosition, bundle.getSerializable(ARG_DAILY_VM) as DailyViewModel)
            }
        }
        // ARG_ITINERARY_ID is not read here, so the shared view model must already hold an id
        // other than -1 before the view is created, or creation fails.
        if (viewModel.itineraryId == -1L) {
            throw IllegalStateException("itineraryId is required")
        }
        compositeDisposable = CompositeDisposable()
        return binding!!.root
    }

    fun loadBackground(view: ImageView) {
        // The image source is resolved on the io scheduler and delivered on the main thread,
        // because Glide's into() must be called on the main thread.
        itineraryHolder.itineraryImage
                .backgroundSource(true, requireActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ImageLoadObserver(view, this))
    }

    /**
     * Holds the view and fragment directly; registering its Disposable in compositeDisposable lets
     * onDestroyView cancel a pending load before the view goes away.
     */
    private class ImageLoadObserver(private val view: ImageView, private val fragment: JournalsFragment) : BaseObserver<RequestBuilder<Drawable>>() {
        override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
            fileDrawableRequestBuilder.into(view)
        }

        override fun onSubscribe(d: Disposable) {
            fragment.compositeDisposable.add(d)
        }
    }

    override fun onDestroyView() {
        // Disposal comes before clearing the binding so no late image result is delivered after
        // the view is torn down.
        compositeDisposable.dispose()
        binding = null
        super.onDestroyView()
    }

    private fun handlePhotoMode(mode: AddNoteView.PhotoBtnMode) {
        // The remove mode clears the photo at once; any other mode asks for a source, where index
        // 0 of add_photo_journal_options opens the camera and any other index opens the picker.
        if (mode == AddNoteView.PhotoBtnMode.MODE_PHOTO_REMOVE) {
            adapter!!.setPhotoPath(null)
        } else {
            AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.take_picture))
                    .setItems(R.array.add_photo_journal_options) { dialog, which ->
                        if (which == 0) {
                            val activity = requireActivity()
                            dispatchTakePictureIntent(activity)
                        } else {
                            launchImagePicker()
                        }
                    }
                    .show()
        }
    }

    private fun registerLocalObservables() {
        viewModel.refreshEvent.observe(viewLifecycleOwner, EventObserver { binding!!.swipeRefresh.isRefreshing = true })
        // Throws if the view model has no indicator entry for this dailyPosition. Each emission
        // replaces the adapter items, then either starts a sync with the view model's force flag
        // or, when no header is shown, just stops the spinner.
        viewModel.indicatorMap[dailyPosition]!!.observe(viewLifecycleOwner, Observer<List<JournalItem>> { dailyViewModels ->
            adapter?.setItems(dailyViewModels)
            if (viewModel.isShowHeader())
                startSync(viewModel.shouldForceSync())
            else
                binding!!.swipeRefresh.isRefreshing = false
        })
    }

    /**
     * Saves the note if the validator accepts its text and image path
     */
    private fun saveNote(noteText: String?, imagePath: String?) {
        // On rejection the validator shows its own toast and nothing else happens; on acceptance
        // the loading state stays on until journalItemData delivers the new note.
        if (MessageValidator.validateAndShowToast(requireContext(), noteText, imagePath)) {
            adapter!!.setLoading(true)
            viewModel.loadDailyJournal(dailyPosition, noteText, imagePath)
        }
    }

    /**
     * Share journal text or text with image
     */
    private fun shareJournal(item: JournalItem) {
        (requireActivity() as BaseActivity).firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_share,
                R.string.ga_event_action_share_journal,
                { it?.title })
        // TextUtils.isEmpty treats both null and "" as no image, so only notes with a non-empty
        // path are shared as images.
        if (TextUtils.isEmpty(item.imagePath)) {
            ShareHelper.shareText(requireActivity(), item.noteText)
        } else {
            ShareHelper.shareImage(requireActivity(), item.noteText, Uri.parse(item.imagePath))
        }
    }

    private fun openEditJournal(journalNoteUuid: String?) {
        // The request code lets onActivityResult reload the day's items when the editor returns
        // RESULT_OK.
        startActivityForResult(AddOrEditJournalActivity.createIntent(requireContext(), this.dailyPosition, viewModel.itineraryId,
                journalNoteUuid, viewModel.photoUrl), RC_JOURNAL_ACTION)
    }

    private fun showEditOptions(i: Int, item: JournalItem) {
        AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.note_ops_title))
                .setItems(R.array.edit_journal_options) { dialog, which ->
                    when (which) {
                        0 -> viewModel.subscribeToItemDetails(i, item)
                        1 -> shareJournal(item)
                        2 -> openEditJournal(item.uuid)
                    }
                }
                .show()
    }

    override fun onPause() {
        // Stops the spinner so a sync still running while paused does not leave it spinning.
        binding!!.swipeRefresh.isRefreshing = false
        super.onPause()
    }

    /**
     * Start sync when:
     * 1. there is a connection that is not a mobile one
     * 2. there is a mobile connection and forceSync true
     *
     * If there is no internet connection then updates view with local data
     *
     * @param forceSync true will sync even with mobile internet
     */
    fun startSync(forceSync: Boolean) {
        (requireActivity() as JournalActivity).onSyncRequested()
        // Example: on Wi-Fi any call starts the service; on mobile only, startSync(false) does
        // nothing and startSync(true) starts it; with no network the spinner stops and local data
        // is reloaded.
        val networkMonitor = NetworkMonitor
        if (networkMonitor.hasConnectedNetwork()) {
            // When hasMobileConnectionOnly is true, only a forced sync starts the service. A
            // call with false then changes nothing, including the spinner.
            if (networkMonitor.hasMobileConnectionOnly()) {
                if (forceSync) {
                    LogUtils.logInfoTag(TAG, "startSyncService: force sync on mobile connection")
                    binding!!.swipeRefresh.isRefreshing = true
                    serviceStarter.startItineraryService(SyncJournalService::class.java, viewModel.itineraryId)
                }
            } else {
                LogUtils.logInfoTag(TAG, "startSyncService: standard sync")
                binding!!.swipeRefresh.isRefreshing = true
                serviceStarter.startItineraryService(SyncJournalService::class.java, viewModel.itineraryId)
            }
        } else {
            binding!!.swipeRefresh.isRefreshing = false
            // Offline reload uses (false, false), unlike the manual refresh (true, true) and the
            // editor return (true, false).
            viewModel.loadDailyItems(false, false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (adapter != null) {
            // Saves text typed but not yet submitted; onViewCreated restores it after the adapter
            // exists.
            outState.putString(JOURNAL_ADD_TEXT, adapter!!.getAddText())
        }
    }

    override fun onResume() {
        super.onResume()
        // The arrow mode is re-read from this day's model on every resume, so changes made while
        // away show up.
        if (viewModel.dailyModels.size > 0 && adapter != null) {
            adapter!!.setArrowMode(viewModel.dailyModels[dailyPosition]!!.arrowMode)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.swipeRefresh.setOnRefreshListener {
            // A pull-to-refresh reloads through the view model, whose resulting indicatorMap
            // emission then decides whether a sync starts.
            viewModel.loadDailyItems(true, true)
            (requireActivity() as BaseActivity).firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_refresh,
                    R.string.ga_event_action_refresh_journals_manual,
                    { it?.title })
        }
        binding!!.swipeRefresh.setColorSchemeResources(R.color.accent_color)
        binding!!.recyclerView.setHasFixedSize(true)
        TransparencyTool.setupTransparency(view = binding!!.fragmentContentContainer)
        // The order matters: the adapter must exist before the saved text is restored and before
        // observers that call it are registered.
        initAdapter()
        savedInstanceState?.getString(JOURNAL_ADD_TEXT)?.let { adapter?.updateNoteText(it) }
        registerLocalObservables()
    }

    /**
     * This CameraListenerFragment callback is forwarded to the adapter and does nothing when no
     * adapter was built.
     */
    override fun showLoading(isLoading: Boolean) {
        adapter?.setLoading(isLoading)
    }

    override fun handlePhotoPath(photoPath: String) {
        adapter?.setPhotoPath(photoPath)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Each of these streams is wrapped in an EventObserver; unobserveViewModel removes the
        // same six LiveData.
        viewModel.photoBtnModeData.observe(viewLifecycleOwner, EventObserver { mode -> handlePhotoMode(mode) })
        viewModel.stringPairData.observe(viewLifecycleOwner, EventObserver { stringPair -> saveNote(stringPair.first, stringPair.second) })
        viewModel.journalItemPairData.observe(viewLifecycleOwner, EventObserver{ itemPair -> showEditOptions(itemPair.first, itemPair.second) })
        viewModel.errorData.observe(viewLifecycleOwner, EventObserver { binding!!.swipeRefresh.isRefreshing = false })
        // Refreshes only the changed row, then asks for a non-forced sync.
        viewModel.positionData.observe(viewLifecycleOwner, EventObserver { position ->
            adapter!!.refreshItem(position)
            startSync(false)
        })
        // After a note is added, the input is cleared, loading stops, the note is appended and a
        // sync starts; the keyboard is hidden only while an activity is attached.
        viewModel.journalItemData.observe(viewLifecycleOwner, EventObserver { newJournal ->
            adapter?.let {
                it.setPhotoPath(null)
                it.clearInput()
                it.setLoading(false)
                it.addJournal(newJournal)
            }
            startSync(false)
            if (activity != null) hideKeyboardFromFragment()
        })
    }

    /**
     * refreshEvent and the indicatorMap observer are not removed here; they end with
     * viewLifecycleOwner.
     */
    override fun unobserveViewModel() {
        super.unobserveViewModel()
        viewModel.photoBtnModeData.removeObservers(viewLifecycleOwner)
        viewModel.stringPairData.removeObservers(viewLifecycleOwner)
        viewModel.journalItemPairData.removeObservers(viewLifecycleOwner)
        viewModel.errorData.removeObservers(viewLifecycleOwner)
        viewModel.positionData.removeObservers(viewLifecycleOwner)
        viewModel.journalItemData.removeObservers(viewLifecycleOwner)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_JOURNAL_ACTION && resultCode == Activity.RESULT_OK) {
            viewModel.loadDailyItems(true, false)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val ARG_ITINERARY_ID = "ARG_ITINERARY_ID"
        private const val ARG_HAS_PARTICIPANTS = "ARG_HAS_PARTICIPANTS"
        private const val ARG_HIDE_DAYS = "ARG_HIDE_DAYS"
        private const val ARG_DAILY_POSITION = "ARG_DAILY_POSITION"
        private const val ARG_DAILY_VM = "ARG_DAILY_VM"
        private const val JOURNAL_ADD_TEXT = "JOURNAL_ADD_TEXT"
        /**
         * Only identifies the editor request in onActivityResult.
         */
        private const val RC_JOURNAL_ACTION = 1278

        val TAG = JournalsFragment::class.java.simpleName

        /**
         * With only the itinerary id, the fragment uses the defaults: tracking on, offline off,
         * dailyPosition 0 and no daily model.
         */
        fun createArgs(itineraryId: Long): Bundle {
            val bundle = Bundle()
            bundle.putLong(ARG_ITINERARY_ID, itineraryId)
            return bundle
        }

        fun createArgsWithOptions(itineraryId: Long, hasMultipleParticipants: Boolean, isOfflineMode: Boolean): Bundle {
            val bundle = createArgs(itineraryId)
            bundle.putBoolean(ARG_HAS_PARTICIPANTS, hasMultipleParticipants)
            bundle.putBoolean(ARG_HIDE_DAYS, isOfflineMode)
            return bundle
        }

        fun createDailyArgs(dailyPosition: Int,
                            dailyVM: DailyViewModel,
                            hasMultipleParticipants: Boolean,
                            isOfflineMode: Boolean): Bundle {
            // The itinerary id comes from the daily model itself, so it cannot differ from the day
            // being shown.
            val bundle = createArgs(dailyVM.itineraryId)
            bundle.putSerializable(ARG_DAILY_VM, dailyVM)
            bundle.putInt(ARG_DAILY_POSITION, dailyPosition)
            bundle.putBoolean(ARG_HAS_PARTICIPANTS, hasMultipleParticipants)
            bundle.putBoolean(ARG_HIDE_DAYS, isOfflineMode)
            return bundle
        }

    }
}
