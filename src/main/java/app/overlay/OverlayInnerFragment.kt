/*
 * Shows one page of an overlay: a background image, an optional description inside a scroll view
 * and, on the first page only, a logo. newInstance packs the arguments into a Bundle. onCreateView
 * reads the first-page flag and calls bindViews, which looks up the views, starts the logo load,
 * schedules the initial-space sizing and forwards scroll touches to the default EventBus as
 * InnerScrollTouchEvent. onViewCreated then reads the OverlayInner, binds the description and
 * loads the background. The flag must be read before bindViews, and bindViews must run before
 * bindDescription, which uses its lateinit views.
 */
package app.overlay

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.background.InspirationHolder
import app.base.BaseFragment
import app.events.InnerScrollTouchEvent
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import org.greenrobot.eventbus.EventBus
import ui.helpers.setTextWithLinks
import galsatia.pgs.com.galsatia.features.inspirations.model.OverlayInner
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class OverlayInnerFragment : BaseFragment() {
    companion object {
        /**
         * The Bundle keys written here must match the keys read in onCreateView and onViewCreated.
         * A mismatch silently falls back to defaults or leaves the page content unset.
         */
        fun newInstance(overlayInner: OverlayInner, uid: Long, firstElement: Boolean, parentPosition: Int): OverlayInnerFragment {
            val args = Bundle().apply {
                putParcelable("INNER", overlayInner)
                putLong("UID", uid)
                putBoolean("FIRST_ELEMENT_EXTRA_KEY", firstElement)
                putInt("PARENT_POSITION_KEY", parentPosition)
            }
            return OverlayInnerFragment().apply { arguments = args }
        }
    }

    private lateinit var backgroundImageView: ImageView
    private lateinit var descriptionTextView: TextView
    private lateinit var scrollView: ScrollView
    private lateinit var logoImageView: ImageView
    private lateinit var initialSpace: View
    private lateinit var contactEmptySpace: View
    private lateinit var toolbarTopEmptySpace: View
    private lateinit var bottomFadeGradientView: View
    private lateinit var descriptionContainerView: View
    private lateinit var contactButtonGradientView: View
    /**
     * Assigned only in onViewCreated, and only when the "INNER" parcelable is present. Without it,
     * the first read in onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var currentOverlayInner: OverlayInner
    /**
     * Must be injected before bindViews runs for the first page, because the logo load
     * dereferences inspiration with !!.
     */
    @javax.inject.Inject
    lateinit var inspirationHolder: InspirationHolder

    private var isFirstElement: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_overlay_inner, container, false)
        // Read here rather than in onViewCreated because bindViews, called next, uses it to decide
        // whether to load the logo.
        isFirstElement = requireArguments().getBoolean("FIRST_ELEMENT_EXTRA_KEY", false)
        bindViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.run {
            getParcelable<OverlayInner>("INNER")?.also {
                currentOverlayInner = it
            }
            getLong("UID")
            getInt("PARENT_POSITION_KEY")
        }

        bindDescription(currentOverlayInner.description)

        // With a null path no request is made, and the background keeps whatever the layout gives
        // it.
        if (currentOverlayInner.imagePath != null) {
            Glide.with(this)
                    .load(currentOverlayInner.imagePath).apply(RequestOptions().centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .listener(InnerImageErrorListener())
                    .into(backgroundImageView)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindViews(view: View) {
        view.run {
            backgroundImageView = findViewById(R.id.backgroundImage)
            descriptionTextView = findViewById(R.id.description)
            val innerRoot = findViewById<RelativeLayout>(R.id.innerRoot)

            initialSpace = findViewById(R.id.initial_space)
            scrollView = findViewById(R.id.scroll_view)
            logoImageView = findViewById(R.id.logoHolder)
            val leftClickMargin: FrameLayout = findViewById(R.id.leftClickMargin)
            val rightClickMargin: FrameLayout = findViewById(R.id.rightClickMargin)
            contactEmptySpace = findViewById(R.id.contact_empty_space)

            bottomFadeGradientView = findViewById(R.id.insp_bottom_fade_gradient_view)
            descriptionContainerView = findViewById(R.id.insp_description_container_view)
            toolbarTopEmptySpace = findViewById(R.id.insp_toolbar_top_empty_space)
            contactButtonGradientView = findViewById(R.id.contact_button_gradient_view)
        }

        // loading logo right place in scroll view
        if (isFirstElement) {

            // Glide.with(this) ties the request to the fragment lifecycle, so it is cancelled when
            // the fragment stops.
            Glide.with(this)
                    .load(inspirationHolder.inspiration!!.logo).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter())
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                        ): Boolean {
                            target ?: return false

                            // retry the load into the same target on the next main-thread pass
                            Handler().post {
                                // The posted runnable may run after the fragment is detached;
                                // context is then null and the retry is skipped. The retry only
                                // reads from cache and has no listener, so a second failure does
                                // not loop.
                                this@OverlayInnerFragment.context?.let {
                                    Glide.with(it)
                                            .load(model)
                                            .apply(RequestOptions().onlyRetrieveFromCache(true))
                                            .into(target)

                                }
                            }

                            // Returning true marks the failure as handled, so Glide does not apply
                            // its own error handling to the target.
                            return true
                        }

                        // Returning false lets Glide put the loaded drawable into logoImageView as
                        // usual.
                        override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                        ): Boolean = false
                    })
                    .into(logoImageView)
        }

        // Sizing is deferred to the first global layout, because measured heights are zero until
        // then.
        adjustInitialSpaceHeight()
        scrollView.setOnTouchListener { _, _ ->
            EventBus.getDefault().post(InnerScrollTouchEvent())
            // Returning false leaves the touch unconsumed, so the scroll view still scrolls after
            // the event is posted.
            false
        }
    }

    /**
     * For null or empty text, this hides the description and the fade, makes both spacer
     * backgrounds transparent and shows the contact-button gradient. Non-empty text leaves
     * visibilities as the layout set them.
     */
    fun bindDescription(description: String?) {
        if (description.isNullOrEmpty()) {
            descriptionContainerView.visibility = View.GONE
            bottomFadeGradientView.visibility = View.GONE
            initialSpace.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
            contactEmptySpace.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
            contactButtonGradientView.visibility = View.VISIBLE
        } else {
            descriptionTextView.setTextWithLinks(description)
        }
    }

    fun adjustInitialSpaceHeight() {
        // once laid out, the initial space fills the scroll view minus the logo, the toolbar space and a bottom margin
        initialSpace.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed first so it runs only once. Setting layoutParams below
                // triggers another layout pass, which would otherwise call it again.
                initialSpace.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Only the dp margin is converted with toInt. Example: scroll 1920px, logo 300px,
                // toolbar space 200px, phone margin 64dp at density 3 = 192px, giving 1920 - 300 -
                // 200 - 192 = 1228px. The new LinearLayout params replace any existing ones on the
                // view.
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        scrollView.measuredHeight -
                                logoImageView.measuredHeight -
                                toolbarTopEmptySpace.measuredHeight - (if (!resources.getBoolean(R.bool.isTablet))
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64F, resources.displayMetrics)
                        else
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128F, resources.displayMetrics)).toInt())

                initialSpace.layoutParams = params
            }
        })
    }


    /**
     * Logs every background-image failure with its model. Both callbacks return false, so Glide
     * still handles the failure and still displays a successful resource as usual.
     */
    internal class InnerImageErrorListener : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            LogUtils.logThrowable(Exception("Glide: Inner image error mode: $model"))
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            return false
        }
    }
}
