/*
 * Base for the voucher detail fragments, which reach the activity's VoucherDetailsViewModel
 * through activityViewModels. onViewCreated fixes the order: create the text adapter, let the
 * subclass set up its views, register any observers, load content, then apply transparency to the
 * subclass's root view. Loading content either asks the view model for the background or, when the
 * voucher is not ready, streams the itinerary image into the subclass's ImageView; views are bound
 * afterwards. Subscriptions and the binding are released in onDestroyView.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.view

import app.vouchers.DescriptionAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import app.itinerary.buttons.ItineraryButtons
import com.bumptech.glide.RequestBuilder
import app.base.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import androidx.viewbinding.ViewBinding
import javax.inject.Inject
import app.adapters.BottomMenuAdapter
import app.rx.BaseObserver
import app.itinerary.ItineraryTaskManager
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VoucherDetailsViewModel
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

abstract class VoucherFragment<VB: ViewBinding> : BaseFragment() {

    @Inject
    lateinit var itineraryHolder: ItineraryHolder

    @Inject
    lateinit var downloadTaskManager: ItineraryTaskManager

    /**
     * Backing field for binding. It is non-null only from when a subclass assigns it until
     * onDestroyView.
     */
    private var _binding: VB? = null

    /**
     * Reading this while the backing field is null throws through the !!.
     */
    protected var binding: VB
        get() = _binding!!
        set(value) {
            _binding = value
        }

    protected val viewModel: VoucherDetailsViewModel by activityViewModels()
    protected lateinit var textAdapter: DescriptionAdapter
    protected val menuAdapter = BottomMenuAdapter(emptyList())
    /**
     * Holds the image subscription so onDestroyView can dispose it; clear leaves the container
     * usable for the next view.
     */
    private val subscriptions = CompositeDisposable()

    protected abstract fun getImageView(): ImageView?
    protected abstract fun getRootView(): View
    protected abstract fun bindViews()
    protected abstract fun initViews()
    protected open fun registerObservers() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before initViews so subclasses can attach it there.
        textAdapter = DescriptionAdapter()
        initViews()
        registerObservers()
        loadContent(getImageView())
        TransparencyTool.setupTransparency(view = getRootView())
    }


    protected open fun loadContent(backgroundImage: ImageView?) {
        // With a voucher that is not ready and a null ImageView, no background is loaded;
        // bindViews runs in every case.
        if (viewModel.isVoucherReady()) {
            viewModel.loadBackgroundImage()
        } else if (backgroundImage != null) {
            loadImage(backgroundImage)
        }
        bindViews()
    }

    override fun onDestroyView() {
        subscriptions.clear()
        // Dropped so the fragment keeps no binding after its view is destroyed.
        _binding = null
        super.onDestroyView()
    }

    /**
     * Fills menuAdapter with the download buttons for the directory menu type.
     */
    protected fun setupMenu() {
        ItineraryButtons.applyMenuDownloads(
            itineraryHolder,
            downloadTaskManager,
            MenuType.DIRECTORY,
            menuAdapter
        )
    }


    private fun loadImage(backgroundImage: ImageView) {
        // The image is fetched on the io scheduler, and the RequestBuilder is applied to the view
        // on the main thread.
        itineraryHolder.getItineraryImage()
            .backgroundSource(true, requireActivity())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<RequestBuilder<*>>(){
                override fun onSubscribe(d: Disposable) {
                    subscriptions.add(d)
                }

                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<*>) {
                    fileDrawableRequestBuilder.into(backgroundImage)
                }
            })
    }
}
