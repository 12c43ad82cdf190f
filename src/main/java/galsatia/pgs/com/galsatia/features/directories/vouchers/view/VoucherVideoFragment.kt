/*
 * Shows a voucher with a video player, its detail text, a background image and an optional bottom
 * menu, and rebuilds the layout when the orientation changes. The view model drives it through
 * LiveData observed in initViews. When the video asset has no path, a download button is offered;
 * tapping it registers playbackCallbacks and starts the download. When the download finishes, the
 * callback asks the view model to load the video again with immediate playback. The prepared
 * player records videoSize, which applyVideoLayout later reads to fit the player into its
 * container.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.view

import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.doOnLayout
import app.binding.DirectoryVideoBinding
import app.itinerary.ItineraryTaskManager
import app.itinerary3.EventObserver
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import java.io.File
import app.util.FileOpener
import media.MediaController
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class VoucherVideoFragment : VoucherFragment<DirectoryVideoBinding>() {

    companion object Factory {
        fun newInstance(): VoucherVideoFragment = create()
        fun create(): VoucherVideoFragment {
            return VoucherVideoFragment()
        }
    }

    private lateinit var mediaController: MediaController
    /**
     * Width and height of the prepared video as reported by the player, a zero height included; it
     * stays null until the player is prepared, and while it is null applyVideoLayout does nothing.
     */
    private var videoSize: Pair<Int, Int>? = null

    /**
     * Receives itinerary download progress; it is registered when the user starts the download and
     * unregistered once a video with immediate set begins playing.
     */
    private val playbackCallbacks = object : ItineraryTaskManager.ItineraryProgressReceiver() {
        override fun getItineraryId(): Long {
            // Falls back to -1 when the view model has no itinerary id.
            return viewModel.itineraryId ?: -1
        }

        override fun onDownloadFinished() {
            // Reloading with true makes the resulting video asset event start playback at once
            // instead of waiting for the user.
            viewModel.loadVideo(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DirectoryVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // mediaController is lateinit and created in onViewCreated, so this throws if the view is
        // destroyed before setupMediaController has run.
        mediaController.release()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMediaController()
        setupViews()
        binding.bottomMenu.setupAdapter(menuAdapter)
    }

    private fun setupMediaController() {
        mediaController = MediaController(requireActivity())
        mediaController.setCallback(object : MediaController.Callback {
            override fun onShow() {
                binding.videoFullscreenButton.visibility = View.VISIBLE
                // Fragment resources throw IllegalStateException when the fragment is not attached
                // to a context, so a controller shown after detaching skips the state update
                // instead of crashing.
                try {
                    viewModel.setDownloadState(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                } catch (ignored: IllegalStateException) {
                }
            }

            override fun onHide() {
                binding.videoFullscreenButton.visibility = View.GONE
            }
        })
        mediaController.setAnchorView(binding.videoPlayer)
        binding.videoPlayer.setMediaController(mediaController)
    }

    private fun setupViews() {
        binding.videoFullscreenButton.setOnClickListener {
            // newMode is true when the screen is currently portrait and false in landscape, so
            // each tap requests the opposite of the current orientation.
            val newMode = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
            viewModel.setProgressState(newMode)
        }
        // Fits the player once the container has a real size; before the video is prepared
        // videoSize is null and this has no effect.
        binding.videoContainer.doOnLayout { applyVideoLayout(it) }
        binding.recyclerViewDirectoryDetails.adapter = textAdapter
    }

    override fun bindViews() {
        viewModel.loadButtons()
        viewModel.loadVoucher()
    }

    override fun initViews() {
        with(viewModel) {
            getButtons().observe(viewLifecycleOwner)
            { list ->
                binding.run {
                    // An empty button list hides the bottom menu entirely; otherwise the adapter
                    // receives the list before setupMenu runs.
                    if (list.isEmpty()) {
                        bottomMenu.visibility = View.GONE
                    } else {
                        bottomMenu.visibility = View.VISIBLE
                        menuAdapter.items = list
                        setupMenu()
                    }
                }
            }

            getUrlEvents().observe(viewLifecycleOwner, EventObserver { (title, document) ->
                val path = document.path
                // A document without a local path is handed to FileOpener together with the event
                // title; one with a path opens in MainPdfActivity under the file's name, e.g. a
                // path ending in ticket.pdf gives ticket.pdf.
                if (path == null || path.isEmpty()) {
                    FileOpener.open(requireContext(), title, document.title)
                } else {
                    MainPdfActivity.start(requireContext(), document.title, File(path).name, title)
                }
            })

            getVoucherDetails().observe(viewLifecycleOwner)
            { item ->
                textAdapter.setData(item)
            }

            getBackgroundImageUrl().observe(viewLifecycleOwner) { url ->
                Glide.with(this@VoucherVideoFragment).load(url).into(binding.directoryItemBackground)
            }

            getVideoAsset().observe(viewLifecycleOwner)
            { (path, immediate) ->
                if (path.isNullOrEmpty()) {
                    binding.directoryVideoDownloadStart.visibility = View.VISIBLE
                    binding.directoryVideoDownloadStart.setOnClickListener {
                        binding.directoryVideoDownloadStart.visibility = View.GONE
                        binding.directoryVideoDownloadProgress.visibility = View.VISIBLE
                        viewModel.registerProgressReceiver(playbackCallbacks)
                        viewModel.startVideoDownload()
                    }
                } else {
                    // A video is available, so both download controls are hidden and the old click
                    // listener is dropped.
                    binding.directoryVideoDownloadProgress.visibility = View.GONE
                    binding.directoryVideoDownloadStart.visibility = View.GONE
                    binding.directoryVideoDownloadStart.setOnClickListener(null)
                    binding.videoPlayer.run {
                        setVideoPath(path)
                        setOnPreparedListener {
                            // A zero height is logged and replaced by 1 so the ratio below cannot
                            // divide by zero; videoSize still records the raw height.
                            val videoHeight = if (it.videoHeight == 0) {
                                LogUtils.logExceptionTag(VoucherVideoFragment::class.java.simpleName, RuntimeException("VideoHeight is 0 for video path [${path}]"))
                                1
                            } else {
                                it.videoHeight
                            }
                            // This is integer division: 1920x1080 gives 1, so the player fills the
                            // width, and 1080x1920 gives 0, so it fills the height; any video at
                            // least as wide as it is tall counts as 1 or more.
                            val aspectRatio = it.videoWidth / videoHeight
                            videoSize = Pair(it.videoWidth, it.videoHeight)
                            val layoutParams = if (aspectRatio >= 1) {
                                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                            } else {
                                FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT)
                            }
                            layoutParams.gravity = Gravity.CENTER
                            binding.videoPlayer.layoutParams = layoutParams
                        }
                        seekTo(1)
                        // With immediate set, as after a finished download, the progress receiver
                        // is no longer needed and playback starts; otherwise the player only sits
                        // at the 1 ms position.
                        if (immediate) {
                            viewModel.unregisterProgressReceiver(playbackCallbacks)
                            start()
                        }
                    }
                    // Returns the detail list to its top each time a video asset with a path
                    // arrives.
                    binding.recyclerViewDirectoryDetails.scrollToPosition(0)
                }
            }
        }
    }

    override fun getImageView(): ImageView {
        return binding.directoryItemBackground
    }

    override fun getRootView(): View {
        return binding.fragmentContentContainer
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)

        binding.run {
            // In landscape the video takes the whole content: the text and bottom menu are hidden,
            // the container matches its parent, and the content container loses its margins and
            // top padding.
            if (isLandscape) {
                videoFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit)
                textContainer.visibility = View.GONE
                containerBottomMenu.visibility = View.GONE

                videoContainer.layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                val videoLayoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                videoLayoutParams.setMargins(0, 0, 0, 0)
                fragmentContentContainer.layoutParams = videoLayoutParams
                fragmentContentContainer.setPadding(fragmentContentContainer.paddingLeft, 0, fragmentContentContainer.paddingRight, fragmentContentContainer.paddingBottom)
            } else {
                videoFullscreenButton.setImageResource(R.drawable.ic_fullscreen)
                textContainer.visibility = View.VISIBLE
                containerBottomMenu.visibility = View.VISIBLE

                // Portrait rebuilds the container constraints. A width and height of 0 mean "match
                // constraints", so with start, end and top tied to the parent the width spans the
                // parent and "H,16:9" derives the height, e.g. 1080 px wide gives about 608 px
                // high.
                val constraintSet = ConstraintSet()
                constraintSet.setDimensionRatio(R.id.video_container, "H,16:9")
                constraintSet.constrainWidth(R.id.video_container, 0)
                constraintSet.constrainHeight(R.id.video_container, 0)
                constraintSet.connect(R.id.video_container, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.connect(R.id.video_container, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.connect(R.id.video_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.applyTo(fragmentContentContainer)

                // The top margin is the theme's action bar height in pixels, or 0 if the theme
                // does not resolve actionBarSize.
                val typedValue = TypedValue()
                val actionbarSize = if (requireActivity().theme.resolveAttribute(
                                android.R.attr.actionBarSize,
                                typedValue,
                                true)) {
                    TypedValue.complexToDimensionPixelSize(
                            typedValue.data,
                            resources.displayMetrics)
                } else {
                    0
                }

                val videoLayoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                videoLayoutParams.setMargins(0, actionbarSize, 0, 0)
                fragmentContentContainer.layoutParams = videoLayoutParams
            }

            // The container size changes with the orientation, so the video is fitted again after
            // the next layout pass.
            videoContainer.doOnLayout { applyVideoLayout(it) }
        }

        viewModel.setLoadingState(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    // Fits the video to the container by comparing the container's and the video's aspect ratios
    private fun applyVideoLayout(view: View) {
        videoSize?.let { videoSize ->
            val fragmentAspectRatio = view.width.toDouble() / view.height
            val videoAspectRatio = videoSize.first.toDouble() / videoSize.second
            // A container that is relatively wider than the video fills the height and wraps the
            // width, leaving side bars. A 1080x608 container (1.78) with a 4:3 video (1.33) takes
            // this branch, while a 4:3 container with a 16:9 video fills the width instead.
            val layoutParams = if (fragmentAspectRatio >= videoAspectRatio) {
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT)
            } else {
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            }
            layoutParams.gravity = Gravity.CENTER
            binding.videoPlayer.layoutParams = layoutParams
        }
    }
}
