/*
 * Shared base for the daily-activity detail fragments. onViewCreated creates the footer adapter,
 * then calls the subclass's setupAdapter, sets up the image, registers observers and applies
 * transparency to rootView, in that order. When the activity-scoped view model reports a video,
 * the view model loads the background itself. Otherwise the itinerary image stream is subscribed
 * on the io scheduler and applied on the main thread. Those subscriptions are collected in a
 * CompositeDisposable, which onDestroyView clears along with the binding.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.disposables.CompositeDisposable

import io.reactivex.schedulers.Schedulers

import io.reactivex.disposables.Disposable

import app.dailyactivities.FooterAdapter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import app.base.BaseFragment
import app.itinerary.buttons.ItineraryButtons
import com.bumptech.glide.RequestBuilder
import javax.inject.Inject
import app.adapters.BottomMenuAdapter
import app.rx.BaseObserver
import app.itinerary.ItineraryTaskManager
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivityDetailsViewModel
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

/**
 *
 *  Abstract base class with common setup for the daily activity detail fragments.
 *
 */
abstract class DailyActivitiesFragment<VB : ViewBinding> : BaseFragment() {
    /**
     * activityViewModels hands every fragment of the same host activity one shared instance.
     */
    protected val viewModel: DailyActivityDetailsViewModel by activityViewModels()

    private var _binding: VB? = null
    /**
     * Reading this throws before a subclass assigns it and after onDestroyView has nulled
     * _binding.
     */
    protected var binding: VB
        get() = _binding!!
        set(value) { _binding = value }

    @Inject
    lateinit var itineraryHolder: ItineraryHolder

    val menuHolder = BottomMenuAdapter(emptyList())

    lateinit var textAdapter: FooterAdapter

    @Inject
    lateinit var downloadTaskManager: ItineraryTaskManager
    protected abstract val imageView: ImageView?
    protected abstract val rootView: View

    private var compositeDisposable = CompositeDisposable()

    /**
     * Applies each emitted Glide request to the image view and registers its Disposable with the
     * fragment, so that onDestroyView can cancel a load that is still pending.
     */
    private class ImageLoadSubscriber(
        private val imageView: ImageView,
        private val fragment: DailyActivitiesFragment<*>
    ) : BaseObserver<RequestBuilder<Drawable>>() {
        override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
            fileDrawableRequestBuilder.into(imageView)
        }

        override fun onSubscribe(d: Disposable) {
            fragment.compositeDisposable.add(d)
        }
    }

    protected fun requireBinding(): VB = binding

    private fun loadImage(view: ImageView) {
        itineraryHolder.getItineraryImage()
            .backgroundSource(true, requireActivity())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ImageLoadSubscriber(view, this))
    }

    /**
     * With a video, the view model loads the background and the view is unused; with no video and
     * a null view, nothing is loaded; bindViews runs in every case.
     */
    open fun initImage(view: ImageView?) {
        if (viewModel.hasVideo()) {
            viewModel.loadBackgroundImage()
        } else if (view != null) {
            loadImage(view)
        }
        bindViews()
    }

    protected fun setupMenu() {
        ItineraryButtons.applyMenuDownloads(
            itineraryHolder,
            downloadTaskManager,
            MenuType.DIRECTORY,
            menuHolder
        )
    }

    abstract fun setupAdapter()
    override fun onDestroyView() {
        // Clearing before super cancels pending image loads so they do not reach the views of a
        // destroyed layout.
        compositeDisposable.clear()
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before setupAdapter and initImage run, so both can use it without hitting an
        // uninitialised lateinit.
        textAdapter = FooterAdapter()
        setupAdapter()
        initImage(imageView)
        registerObservers()
        TransparencyTool.setupTransparency(view = rootView)
    }

    protected abstract fun bindViews()

    protected open fun registerObservers() {}
}
