/*
 * Base for fragments that render a directory using the activity-scoped DirectoryDetailsViewModel.
 * onViewCreated creates the text adapter, lets subclasses set up views and observers, loads the
 * header image and applies transparency to the subclass's root view. The options menu shows share
 * or search depending on the view model's isShareVisible. onDestroyView drops the binding and
 * clears Rx subscriptions, so binding may only be read while the view exists.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import directories.adapters.DirectoryDetailsAdapter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import com.appex.oliverstravels.R
import com.bumptech.glide.RequestBuilder
import app.base.BaseFragment
import app.share.ShareHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import app.itinerary.buttons.ItineraryButtons
import app.adapters.BottomMenuAdapter
import app.rx.BaseObserver
import app.itinerary.ItineraryTaskManager
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryDetailsViewModel
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

/**
 * Фрагмент отображения директории
 */
abstract class DirectoryFragment<VB : ViewBinding> : BaseFragment() {
    @Inject
    lateinit var itineraryHolder: ItineraryHolder
    @Inject
    lateinit var downloadTaskManager: ItineraryTaskManager
    /**
     * _binding is null outside the view's lifetime; reading binding then throws a
     * NullPointerException.
     */
    protected var _binding: VB? = null
    protected var binding: VB
        get() = _binding!!
        set(value) { _binding = value }
    protected lateinit var directoryTextAdapter: DirectoryDetailsAdapter
    /**
     * activityViewModels gives the same instance as the hosting activity and sibling fragments.
     */
    protected val viewModel: DirectoryDetailsViewModel by activityViewModels()
    protected val bottomMenu = BottomMenuAdapter(emptyList())

    /**
     * Collects the image-loading subscriptions so they end with the view.
     */
    private var disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        _binding = null
        // clear disposes the current subscriptions but keeps the container usable for the next
        // view.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * If the view model reports the background as loaded, it is asked to load again. Otherwise the
     * itinerary image is loaded into imageView, skipped when that is null. Content is refreshed in
     * both cases.
     */
    open fun refreshImage(imageView: ImageView?) {
        if (viewModel.isBackgroundLoaded) {
            viewModel.loadBackground()
        } else imageView?.let { loadFileDrawable(it) }
        refreshContent()
    }

    private fun loadFileDrawable(imageView: ImageView) {
        // The image source is resolved on the io scheduler and applied on the main thread, where
        // Glide's into must run.
        itineraryHolder.getItineraryImage().backgroundSource(true, requireActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<RequestBuilder<Drawable>>() {
                    override fun onSubscribe(d: Disposable) {
                        // Registering the disposable lets onDestroyView cancel a load still in
                        // flight.
                        disposables.add(d)
                    }

                    override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                        fileDrawableRequestBuilder.into(imageView)
                    }
                })
    }

    protected fun setupBottomMenu() {
        ItineraryButtons.applyMenuDownloads(itineraryHolder, downloadTaskManager, MenuType.DIRECTORY, bottomMenu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.share_white, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Exactly one of share and search is visible at a time.
        menu.findItem(R.id.action_share).isVisible = viewModel.isShareVisible
        menu.findItem(R.id.action_search).isVisible = !viewModel.isShareVisible
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_search -> {
                DirectorySearchActivity.start(requireActivity(), viewModel.searchQuery)
                true
            }

            R.id.action_share -> {
                ShareHelper.share(requireActivity(), getString(R.string.directory))
                // The share URL is passed as a lambda rather than a computed value.
                viewModel.trackEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_directory_screen, { viewModel.getShareUrl() }, viewModel.currentItinerary)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created before setupViews so subclasses can attach it there.
        directoryTextAdapter = DirectoryDetailsAdapter(viewModel)
        setupViews()
        registerObservers()
        // headerImageView is read after setupViews, so subclasses can assign it during setup.
        refreshImage(headerImageView)
        TransparencyTool.setupTransparency(view = rootView)
    }

    /**
     * May be null, in which case refreshImage skips loading the file image.
     */
    abstract val headerImageView: ImageView?

    protected abstract val rootView: View?

    /**
     * Обновление данных в отображении
     */
    protected abstract fun refreshContent()

    protected open fun setupViews() {}

    protected open fun registerObservers() {}
}
