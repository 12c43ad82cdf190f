package galsatia.pgs.com.galsatia.features.directories.vouchers.view

import app.vouchers.DescriptionAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import app.itinerary.buttons.ItineraryButtons
import com.bumptech.glide.RequestBuilder
import fragments.BaseFragment
import javax.inject.Inject
import app.adapters.BottomMenuAdapter
import observers.BaseObserver
import app.itinerary.ItineraryTaskManager
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VoucherDetailsViewModel
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

/**
 * This is the base for the voucher detail fragments. Subclasses supply the views and a binding of
 * type VB.
 */
abstract class VoucherFragment<VB: s1.a_2> : BaseFragment() {

    @Inject
    lateinit var itineraryHolder: ItineraryHolder

    @Inject
    lateinit var downloadTaskManager: ItineraryTaskManager

    private var _binding: VB? = null

    /**
     * Reading this before a binding is assigned, or after onDestroyView, throws a
     * NullPointerException.
     */
    protected var binding: VB
        get() = _binding!!
        set(value) {
            _binding = value
        }

    /**
     * This is scoped to the activity, so it is the same instance VoucherDetailsActivity uses.
     */
    private val viewModel: VoucherDetailsViewModel by activityViewModels()
    protected lateinit var textAdapter: DescriptionAdapter
    protected val menuAdapter = BottomMenuAdapter(emptyList())
    private val subscriptions = v9.a_2()

    protected abstract fun getImageView(): ImageView?
    protected abstract fun getRootView(): View
    protected abstract fun bindViews()
    protected abstract fun initViews()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // textAdapter is created before initViews so subclasses can use it there.
        textAdapter = DescriptionAdapter()
        initViews()
        loadContent(getImageView())
        TransparencyTool.setupTransparency(view = getRootView())
    }


    protected open fun loadContent(backgroundImage: ImageView?) {
        // A ready voucher has its background loaded by the view model. Otherwise the itinerary
        // image is used, and a null view skips the image. bindViews runs either way.
        if (viewModel.isVoucherReady()) {
            viewModel.loadBackgroundImage()
        } else if (backgroundImage != null) {
            loadImage(backgroundImage)
        }
        bindViews()
    }

    override fun onDestroyView() {
        // Disposing first stops pending image loads from writing into a released view.
        subscriptions.dispose()
        _binding = null
        super.onDestroyView()
    }

    protected fun setupMenu() {
        ItineraryButtons.applyMenuDownloads(
            itineraryHolder,
            downloadTaskManager,
            MenuType.DIRECTORY,
            menuAdapter
        )
    }


    private fun loadImage(backgroundImage: ImageView) {
        itineraryHolder.itineraryImage
            .backgroundSource(true, requireActivity())
            .subscribeOn(pa.a_2.c())
            .observeOn(u9.a_2.a())
            .subscribe(object : BaseObserver<RequestBuilder<*>>(){
                override fun onSubscribe(d: v9.b_2) {
                    // The subscription is registered so that onDestroyView can dispose it.
                    subscriptions.a(d)
                }

                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<*>) {
                    fileDrawableRequestBuilder.into(backgroundImage)
                }
            })
    }
}
