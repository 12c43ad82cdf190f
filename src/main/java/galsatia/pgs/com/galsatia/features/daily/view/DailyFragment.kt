/*
 * Shows one day of an itinerary: it reads a serialized day model and a hide-days flag from its
 * arguments, fills the title, date, info text and header image, and builds a bottom menu. The menu
 * buttons open accommodation, flights, documents, posts, map downloads or weather through the
 * hosting DailyActivity, which must be a DailyActivity. Subscriptions are kept in two sets: those
 * bound to the view go into viewDisposables and are cleared in onDestroyView, while those started
 * by button actions go into disposables and are disposed in onDestroy. A local broadcast receiver
 * refreshes the menu's download states when the itinerary download finishes, and an EventBus
 * subscriber shows a toast when a download fails.
 */
package galsatia.pgs.com.galsatia.features.daily.view

import app.adapters.BottomMenuAdapter
import dialogs.Alerts
import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.itinerary.buttons.ButtonData
import app.itinerary.buttons.ButtonState
import app.itinerary.buttons.ItineraryButton
import app.itinerary.buttons.ItineraryButtons
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import downloads.DownloadActions
import ui.helpers.setTextWithLinks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import app.rx.SimpleObserver
import app.rx.SimpleSingleObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.storage.MapFilePaths
import app.itinerary.ItineraryTaskManager
import galsatia.pgs.com.galsatia.components.GalleryView
import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import galsatia.pgs.com.galsatia.components.services.downloaders.events.DownloadErrorEvent
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherItemActivity
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DailyFragment : BaseFragment(), Cloneable {

    @Inject
    lateinit var downloadTaskManager: ItineraryTaskManager

    @Inject
    lateinit var internalFileUtils: MapFilePaths

    @Inject
    lateinit var localBroadcastManager: LocalBroadcastManager

    /**
     * Holds subscriptions started by menu actions (flights, weather, documents, accommodation);
     * disposed only in onDestroy, after which it rejects new subscriptions.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Holds subscriptions that write into the current view; cleared, not disposed, so it can
     * accept subscriptions again when the view is recreated.
     */
    private val viewDisposables: CompositeDisposable = CompositeDisposable()
    var dailyViewModel: DailyViewModel? = null
        private set
    private var itinerary: Itinerary? = null
    private var hideDays = false
    /**
     * Reacts only to progress for the itinerary returned by getItineraryId, which reads
     * dailyViewModel; that model is set in onCreateView from the arguments.
     */
    private val downloadListener = object : ItineraryTaskManager.ItineraryProgressReceiver() {
        override fun getItineraryId(): Long = dailyViewModel!!.itineraryId

        override fun onDownloadFinished() {
            setupBottomMenu()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so it stays active even while the
        // fragment has no view.
        localBroadcastManager.registerReceiver(downloadListener, ItineraryTaskManager.progressFilter)
        // Register and unregister calls must stay paired with onDestroy; the only subscriber
        // method here is onDownloadError.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_daily, container, false)
        // Without arguments no model is set, and bindViews later logs the missing model and
        // returns.
        if (arguments == null) {
            return view
        }
        // These keys are written by newInstance, so fragments should be created through it.
        dailyViewModel = requireArguments().getSerializable(ARG_DAILY) as DailyViewModel
        hideDays = requireArguments().getBoolean(ARG_HIDE_DAYS)
        return view
    }

    /**
     * Stops the image and itinerary lookups started in bindViews before the view they write into
     * is gone.
     */
    override fun onDestroyView() {
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Fragment-scoped subscriptions are cleared with the fragment, not the view, so they may
        // still deliver between onDestroyView and onDestroy.
        disposables.dispose()
        localBroadcastManager.unregisterReceiver(downloadListener)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Queries the day's flights on the io scheduler and decides on the main thread which screen to
     * open.
     */
    private fun showFlights(f: DailyViewModel) {
        (requireActivity() as DailyActivity).db.flightDao.observeByDailyId(f.dailyId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleSingleObserver<List<Flight>>() {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(flights: List<Flight>) {
                        // Worked cases: one flight on a phone opens its details directly; zero
                        // flights, two or more flights, or any tablet opens the flights list for
                        // the day.
                        if (flights.size == 1 && !resources.getBoolean(R.bool.isTablet)) {
                            FlightDetailsActivity.start(requireContext(), f.itineraryId, flights.toList())
                        } else {
                            FlightsActivity.start(requireContext(), f.itineraryId, f.dailyId)
                        }
                    }
                })
    }

    /**
     * A non-blank URL takes priority over the asset, so url "" with an asset opens the asset. The
     * analytics event is sent in every branch, including the error toast.
     */
    private fun openDocuments(model: DailyViewModel, url: String?, asset: Asset?, fileName: String, @StringRes
    actionStringRes: Int) {
        val activity = requireActivity() as DailyActivity
        if (!url.isNullOrBlank()) {
            activity.openDocumentUrl(url, fileName)
        } else if (asset != null) {
            activity.openDocumentAsset(asset, fileName)
        } else {
            Toast.makeText(activity, getString(R.string.error_document_open), Toast.LENGTH_SHORT).show()
        }

        // The label joins the itinerary name, which bindViews stores asynchronously, with the day
        // number, giving for example "Rome, Day 3".
        activity.firebaseManager.sendLabelledAnalyticsEvent(
                R.string.ga_event_category_sbi,
                actionStringRes,
                {
                    "${itinerary?.name}, Day ${model.dayNumber}"
                }
        )
    }

    /**
     * Checks how fresh the itinerary is before opening weather, and shows an alert instead when it
     * is stale.
     */
    private fun showWeather(o: DailyViewModel) {
        val activity = requireActivity() as DailyActivity
        activity.itineraryHolder.currentItinerary().subscribe(object : SimpleSingleObserver<Itinerary>() {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onSuccess(itinerary: Itinerary) {
                // Weather is treated as outdated five days after the itinerary was last updated.
                val validTreshold = itinerary.lastUpdated + 432000000L
                // Example: lastUpdated 1,000,000,000,000 gives a threshold of 1,000,432,000,000;
                // at exactly that time or later the alert is shown.
                if (validTreshold <= System.currentTimeMillis()) {
                    Alerts.instance().showAlert(getString(R.string.weather_outdated_title),
                            getString(R.string.weather_outdated_message), getString(R.string.ok),
                            null, activity)
                } else {
                    openWeather(o)
                }
            }
        })
    }

    /**
     * The list is cleared and refilled in place because menuAdapter wraps this exact list
     * instance.
     */
    private fun populateMenu(model: DailyViewModel) {
        menuButtons.clear()
        menuButtons.addAll(model.menu.map { toViewModel(it, model) })
        setupBottomMenu()
    }

    /**
     * Applies download states to the daily menu buttons; also called by downloadListener each time
     * a download finishes.
     */
    private fun setupBottomMenu() {
        ItineraryButtons.applyMenuDownloads(
            ((requireActivity() as DailyActivity).itineraryHolder),
            downloadTaskManager, MenuType.DAILY, menuAdapter
        )
    }

    /**
     * Matches the button's type string against each ButtonType's segue value. Accommodation,
     * flights and documents start as Completed, and posts, map and weather use ButtonData's
     * default state. Any unmatched type becomes OTHER with an action that does nothing.
     */
    private fun toViewModel(button: MenuButton, model: DailyViewModel): ItineraryButton {
        val buttonCreator = when (button.type) {
            ButtonType.ACCOMMODATION.segue -> {
                ButtonData(
                    ButtonType.ACCOMMODATION, ButtonState.Completed,
                    {
                        // A day with a nested itinerary downloads that itinerary instead of
                        // opening the accommodation document.
                        if (model.nestedItineraryId != null)
                            downloadItinerary(model)
                        else
                            loadAndOpenAccommodation(model, model.locationWebpageUrl, model.locationPdf)
                    })
            }
            ButtonType.FLIGHTS.segue -> {
                ButtonData(
                    ButtonType.FLIGHTS, ButtonState.Completed,
                    { showFlights(model) }
                )
            }
            ButtonType.DAILY_DOCUMENTS.segue -> {
                ButtonData(
                    ButtonType.DAILY_DOCUMENTS, ButtonState.Completed,
                    {
                        // A documents button without a documentId does nothing when tapped.
                        button.documentId?.let {
                            findDocumentById(model, it)
                        }
                    }
                )
            }
            ButtonType.POSTS.segue -> {
                ButtonData(
                    ButtonType.POSTS,
                    action = { model.dayNumber?.let { (requireActivity() as DailyActivity).showPosts(it) } }
                )
            }
            ButtonType.MAP.segue -> {
                ButtonData(ButtonType.MAP,
                    action = {
                        downloadItinerary(model)
                    }
                )
            }
            ButtonType.WEATHER.segue -> {
                ButtonData(
                    ButtonType.WEATHER,
                    action = { showWeather(model) }
                )
            }
            else -> {
                ButtonData(ButtonType.OTHER, action = {})
            }
        }

        return ItineraryButton.Entry(
            buttonType = buttonCreator.type,
            title = button.label,
            imagePath = internalFileUtils.getPoiIconPathByName(button.icon.toString()),
            defaultState = buttonCreator.defaultState,
            action = buttonCreator.action)
    }

    private val menuButtons = mutableListOf<ItineraryButton>()
    /**
     * Wraps menuButtons, so it must be declared after that list, and the list must only be
     * mutated, never reassigned.
     */
    private val menuAdapter = BottomMenuAdapter(menuButtons)

    /**
     * Resets the list scroll, the menu arrow and the bottom sheet, so the day reappears in its
     * initial state when the fragment resumes.
     */
    override fun onPause() {
        view?.run {
            findViewById<RecyclerView>(R.id.dailyList)?.scrollToPosition(0)
            findViewById<BottomMenu>(R.id.bottomMenu)?.hideArrow()
            findViewById<View>(R.id.bottomSheet)?.let {
                BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        view?.findViewById<BottomMenu>(R.id.bottomMenu)?.apply {
            // The arrow appears only if the menu is wider than the activity's gallery view, so the
            // activity layout must contain R.id.galleryView.
            showArrowIfOverflow(requireActivity().findViewById<GalleryView>(R.id.galleryView).width, true)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<BottomMenu>(R.id.bottomMenu).setupAdapter(menuAdapter)

        TransparencyTool.setupTransparency(null, view.findViewById(R.id.toolbar))

        view.findViewById<RecyclerView>(R.id.dailyList).apply {
            addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    // Stops ancestors from taking the gesture so the list scrolls itself;
                    // returning false lets normal touch handling continue.
                    rv.parent.requestDisallowInterceptTouchEvent(true)
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    // No-op.
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                    // No-op.
                }
            })

            // Same parent-intercept block for touches on the list view itself, again returning
            // false so the event is not consumed.
            setOnTouchListener { v, event -> v.parent.requestDisallowInterceptTouchEvent(true); false }
        }

        view.findViewById<LinearLayout>(R.id.bottomSheet).apply {
            // The bottom sheet also blocks parent interception so that drags stay with it.
            setOnTouchListener { v, event -> v.parent.requestDisallowInterceptTouchEvent(true); false }
        }

        BottomSheetBehavior.from(view.findViewById<View>(R.id.bottomSheet)).addBottomSheetCallback(
                object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        when (newState) {
                            BottomSheetBehavior.STATE_COLLAPSED -> {
                                // When the sheet collapses, its content scrolls back to the top so
                                // it opens from the start next time.
                                this@DailyFragment.view?.findViewById<NestedScrollView>(R.id.bottomSheetScroll)?.scrollTo(0, 0)
                            }
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }
                }
        )

        // Must run after the view exists, because bindViews uses requireView.
        bindViews()
    }

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Delivered on the main thread. NETWORK and OUT_OF_MEMORY get their own messages, and every
     * other error type falls back to the general loading message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadError(errorEvent: DownloadErrorEvent) {
        val messageId: Int
        when (errorEvent.errorType) {
            DownloadErrorEvent.ErrorType.NETWORK -> {
                messageId = R.string.error_network
            }
            DownloadErrorEvent.ErrorType.OUT_OF_MEMORY -> {
                messageId = R.string.error_out_of_memory_message
            }
            else -> {
                messageId = R.string.error_general_loading
            }
        }
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    private fun bindViews() {
        // Copied to a local val so the null check smart-casts for the rest of the method.
        val model = dailyViewModel

        if (model == null) {
            LogUtils.logThrowable(Exception("wtf, no daily"))
            return
        }

        val root = requireView()

        // With hideDays the date is INVISIBLE, which keeps its layout space, and the title is the
        // headline alone.
        if (hideDays) {
            root.findViewById<TextView>(R.id.dateText).visibility = View.INVISIBLE
            root.findViewById<TextView>(R.id.dayTitle).text = model.headline
        } else {
            root.findViewById<TextView>(R.id.dateText).text = model.dateText
            root.findViewById<TextView>(R.id.dateText).visibility = View.VISIBLE
            // For day 3 with headline "Arrival", the title is the formatted day label followed by
            // " - Arrival"; an empty headline leaves only the day label.
            var label = resources.getString(R.string.day_format, model.dayNumber)
            if (!model.headline.isNullOrEmpty()) {
                label += " - ${model.headline}"
            }

            root.findViewById<TextView>(R.id.dayTitle).text = label
        }

        // Two trailing line breaks are always present, even when there is no short information.
        if (!model.shortInformation.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.shortInfoText).setTextWithLinks("${model.shortInformation}\n\n")
        } else {
            root.findViewById<TextView>(R.id.shortInfoText).setText("\n\n")
        }

        // The day's own image is cached on disk by Glide with DiskCacheStrategy.ALL; without a URL
        // the itinerary's background image is used.
        if (model.dailyImage != null && model.dailyImage!!.url != null) {
            Glide.with(this)
                    .load(model.dailyImage!!.url)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .into(root.findViewById<ImageView>(R.id.dailyImage))
        } else {
            val activity = requireActivity() as DailyActivity
            activity.itineraryHolder.getItineraryImage().backgroundSource(false, activity)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleObserver<RequestBuilder<Drawable>>() {
                    override fun onSubscribe(d: Disposable) {
                        viewDisposables.add(d)
                    }

                    // Each emitted request builder loads into the current view's image, so every
                    // emission replaces the image again.
                    override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                        fileDrawableRequestBuilder.into(requireView().findViewById<ImageView>(R.id.dailyImage))
                    }
                })
        }

        (requireActivity() as DailyActivity).itineraryHolder.currentItinerary()
                .subscribe(object : SimpleSingleObserver<Itinerary>() {
                    override fun onSubscribe(d: Disposable) {
                        viewDisposables.add(d)
                    }

                    override fun onSuccess(loaded: Itinerary) {
                        itinerary = loaded
                    }
                })

        // Built last, after the text and image are bound.
        populateMenu(model)
    }

    /**
     * Does nothing without a forecast. With a forecast, location and its id must be non-null, or
     * the !! operators throw.
     */
    fun openWeather(dailyVM: DailyViewModel) {
        val activity = requireActivity() as DailyActivity
        if (dailyVM.weatherForecast != null) {
            // A non-empty day image URL is passed along as the weather screen's background.
            if (dailyVM.dailyImage != null && !TextUtils.isEmpty(dailyVM.dailyImage!!.url)) {
                WeatherItemActivity.startWithBackground(activity, dailyVM.location!!.id!!,
                        dailyVM.location!!.name, dailyVM.itineraryId, dailyVM.dailyImage!!.url)
            } else {
                WeatherItemActivity.start(activity, dailyVM.location!!.id!!,
                        dailyVM.location!!.name, dailyVM.itineraryId)
            }
        }
    }

    /**
     * Looks up the accommodation screen label for the itinerary and uses its data as the document
     * file name, or "" if it is null. openDocuments runs for every emission of observeItinerary.
     * The result is whether the subscription was added to disposables.
     */
    private fun loadAndOpenAccommodation(model: DailyViewModel,
                                         url: String?,
                                         asset: Asset?): Boolean {
        val activity = requireActivity() as DailyActivity
        return disposables.add(activity.itineraryHolder
                .observeItinerary()
                .map { activity.db.screenLabelDao.findByItineraryAndScreen(it.id, Screen.ACCOMMODATION) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    openDocuments(model, url, asset, it.data
                            ?: "", R.string.ga_event_action_sbi_accommodation_opened)
                }, {
                    LogUtils.logThrowable(it)
                })
        )
    }

    private fun downloadItinerary(model: DailyViewModel) {
        val activity = requireActivity() as DailyActivity
        // The location id may be null and is passed through as is.
        DownloadActions.startDownload(
                activity,
                activity.itineraryHolder.downloadItineraryTask,
                model.itineraryId,
                model.location?.id)
    }

    /**
     * Returns null when no document has this id. A document with an asset is reloaded from
     * assetDao by id before opening; otherwise its URL is opened directly.
     */
    private fun findDocumentById(model: DailyViewModel, id: Long): Unit? {
        return model.documents.find { it.id == id }?.let { document ->

            if (document.asset != null) {
                (requireActivity() as DailyActivity).db.assetDao.observeById(document.asset!!.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SimpleSingleObserver<Asset>() {
                        override fun onSubscribe(d: Disposable) {
                            disposables.add(d)
                        }

                        override fun onSuccess(asset: Asset) {
                            openDocuments(model, null, asset, document.label, R.string.ga_event_action_sbi_details_opened)
                        }
                    })
            } else {
                openDocuments(model, document.url, null, document.label, R.string.ga_event_action_sbi_details_opened)
            }
        }
    }

    companion object {

        private const val ARG_DAILY = "ARG_DAILY"
        private const val ARG_HIDE_DAYS = "ARG_HIDE_DAYS"

        /**
         * The only place that writes the argument keys read in onCreateView.
         */
        fun newInstance(dailyViewModel: DailyViewModel, hideDays: Boolean): DailyFragment {
            val fragment = DailyFragment()
            val args = Bundle()
            args.putSerializable(ARG_DAILY, dailyViewModel)
            args.putBoolean(ARG_HIDE_DAYS, hideDays)
            fragment.arguments = args
            return fragment
        }
    }
}
