/*
 * Plays a daily activity's video above its text list, offers a download first when no local path
 * is known, and rearranges the screen between a landscape fullscreen layout and a portrait 16:9
 * container. The view model's video state drives the UI. An empty path shows a download button
 * that registers progressReceiver and starts the download, and a finished download makes the
 * receiver ask the view model to reload the video. A non-empty path prepares the VideoView,
 * records the video size and starts playback when requested. applyVideoLayout fits the player
 * inside its container using that recorded size, so it does nothing before the player is prepared.
 * The MediaController built in onViewCreated is released in onDestroyView.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import app.binding.DirectoryVideoBinding
import app.itinerary.ItineraryTaskManager
import app.itinerary3.EventObserver
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import app.util.FileOpener
import media.MediaController
import java.io.File
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class DailyActivityVideoFragment : DailyActivitiesFragment<DirectoryVideoBinding>() {

    companion object Factory {
        fun create(): DailyActivityVideoFragment = DailyActivityVideoFragment()
        fun newInstance(): DailyActivityVideoFragment = create()
    }

    /**
     * Created in setupMediaController during onViewCreated; reading it earlier throws because it
     * is lateinit.
     */
    lateinit var mediaController: MediaController

    /**
     * Raw width and height from the prepared media player; it stays null until preparation, and
     * while null applyVideoLayout returns at once.
     */
    var videoSize: Pair<Int, Int>? = null

    /**
     * Reports the view model's itinerary id, or -1 when there is none.
     */
    private val progressReceiver = object : ItineraryTaskManager.ItineraryProgressReceiver() {
        override fun getItineraryId(): Long =
            viewModel.getItineraryId() ?: -1L

        override fun onDownloadFinished() {
            // After a download completes, asks the view model to load the video again, passing
            // true.
            viewModel.loadVideo(true)
        }
    }

    override val imageView: ImageView
        get() = binding.directoryItemBackground

    override val rootView: View
        get() = binding.fragmentContentContainer

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // In landscape the video fills the whole content container: the text and bottom menu are
        // hidden, and the container loses its margins and top padding.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.videoFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit)
            binding.textContainer.visibility = View.GONE
            binding.containerBottomMenu.visibility = View.GONE
            binding.videoContainer.layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            binding.fragmentContentContainer.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                setMargins(0, 0, 0, 0)
            }
            binding.fragmentContentContainer.updatePadding(top = 0)
        } else {
            binding.videoFullscreenButton.setImageResource(R.drawable.ic_fullscreen)
            binding.textContainer.visibility = View.VISIBLE
            binding.containerBottomMenu.visibility = View.VISIBLE

            // The portrait constraints pin the video container to the parent's start, end and top,
            // with "H,16:9" deriving height from width; a width of 1080 px gives a height of about
            // 608 px.
            ConstraintSet().let {
                it.setDimensionRatio(R.id.video_container, "H,16:9")
                it.constrainWidth(R.id.video_container, ConstraintSet.MATCH_CONSTRAINT)
                it.constrainHeight(R.id.video_container, ConstraintSet.MATCH_CONSTRAINT)
                it.connect(R.id.video_container, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                it.connect(R.id.video_container, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                it.connect(R.id.video_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                it.applyTo(binding.fragmentContentContainer)
            }

            binding.fragmentContentContainer.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                val actionBarHeight = TypedValue()
                // The top margin is the theme's actionBarSize converted to pixels, or 0 if the
                // attribute does not resolve; 56dp at density 3 gives 168 px.
                val topMargin = if (requireActivity().theme.resolveAttribute(android.R.attr.actionBarSize, actionBarHeight, true))
                    TypedValue.complexToDimensionPixelSize(actionBarHeight.data, resources.displayMetrics)
                else
                    0

                setMargins(0, topMargin, 0, 0)
            }
        }

        // A container that is already laid out with no pending request is sized at once. Otherwise
        // a one-shot listener removes itself and sizes the player after the next layout pass, when
        // the container's width and height reflect the new layout.
        if (ViewCompat.isLaidOut(binding.videoContainer) && !binding.videoContainer.isLayoutRequested) {
            applyVideoLayout(binding.videoContainer)
        } else {
            // Wait until layout pass
            binding.videoContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    applyVideoLayout(v)
                }
            })
        }

        // Tells the view model whether the new orientation is landscape.
        viewModel.postDownloadActive(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DirectoryVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMediaController()
        setupVideo()
        binding.bottomMenu.setupAdapter(menuHolder)
    }

    private fun setupVideo() {
        binding.videoFullscreenButton.setOnClickListener {
            // The fullscreen button passes the view model whether the screen is currently not in
            // landscape.
            val isPortrait = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
            viewModel.postDownloadDone(isPortrait)
        }

        if (ViewCompat.isLaidOut(binding.videoContainer) && !binding.videoContainer.isLayoutRequested) {
            applyVideoLayout(binding.videoContainer)
        } else {
            // Wait until layout pass
            binding.videoContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    applyVideoLayout(v)
                }
            })
        }

        binding.recyclerViewDirectoryDetails.adapter = textAdapter
    }

    // The adapter is attached in onViewCreated and filled by registerObservers.
    override fun setupAdapter() {}

    override fun bindViews() {
        viewModel.loadButtons()
        // The result of loadVideo arrives through the getVideoState observer below.
        viewModel.loadVideo()
    }

    override fun registerObservers() {
        viewModel.getButtons().observe(viewLifecycleOwner) {
            if (it.isEmpty()) {
                binding.bottomMenu.visibility = View.GONE
            } else {
                binding.bottomMenu.visibility = View.VISIBLE
                menuHolder.items = it
                setupMenu()
            }
        }

        viewModel.getAttachmentSelection().observe(viewLifecycleOwner, EventObserver {
            if (it.second.path.isNullOrEmpty()) {
                FileOpener.open(requireContext(), it.first, it.second.title)
            } else {
                MainPdfActivity.start(
                    context = requireContext(),
                    documentTitle = it.second.title,
                    documentFileName = File(it.second.path).name,
                    externalUrl = it.first
                )
            }
        })

        viewModel.getActivity().observe(viewLifecycleOwner) {
            textAdapter.setData(it)
        }
        viewModel.getBackgroundImageUrl().observe(viewLifecycleOwner) {
            Glide.with(this).load(it).into(binding.directoryItemBackground)
        }
        viewModel.getVideoState().observe(viewLifecycleOwner) { (path, play) ->
            if (path.isEmpty()) {
                // showing download button
                binding.directoryVideoDownloadStart.isVisible = true
                // The click swaps the button for the progress indicator and registers the receiver
                // before the download is started.
                binding.directoryVideoDownloadStart.setOnClickListener {
                    binding.directoryVideoDownloadStart.isVisible = false
                    binding.directoryVideoDownloadProgress.isVisible = true
                    viewModel.registerProgressReceiver(progressReceiver)
                    viewModel.downloadVideo()
                }
            } else {
                // preparing player with video
                binding.directoryVideoDownloadProgress.isVisible = false
                binding.directoryVideoDownloadStart.isVisible = false
                // Clears the click listener so the hidden download button can no longer start a
                // download.
                binding.directoryVideoDownloadStart.setOnClickListener(null)
                val videoPlayer = binding.videoPlayer
                videoPlayer.setVideoPath(path)
                videoPlayer.setOnPreparedListener { mediaPlayer ->
                    val videoWidth = mediaPlayer.videoWidth

                    // A zero height is logged and replaced by 1 for the ratio check below, so that
                    // division never divides by zero.
                    val videoHeight = if (mediaPlayer.videoHeight == 0) {
                        val simpleName = DailyActivityVideoFragment::class.java.simpleName
                        LogUtils.logException(simpleName, RuntimeException("VideoHeight is 0 for video path [$path]"))
                        1
                    } else {
                        mediaPlayer.videoHeight
                    }

                    // Stored for applyVideoLayout.
                    videoSize = mediaPlayer.videoWidth to mediaPlayer.videoHeight

                    // The check uses integer division. A 1920x1080 video gives 1 and fills the
                    // width; a 720x1280 video gives 0 and fills the height; the player is centred
                    // either way.
                    val layoutParams = if (videoWidth / videoHeight >= 1) {
                        FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                    } else {
                        FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
                    }.apply {
                        gravity = Gravity.CENTER
                    }

                    videoPlayer.layoutParams = layoutParams
                }
                // Positions playback at 1 ms before any start call.
                videoPlayer.seekTo(1)

                // play if requested
                if (play) {
                    // When play is requested, the progress receiver is unregistered before
                    // playback starts.
                    viewModel.unregisterProgressReceiver(progressReceiver)
                    videoPlayer.start()
                }

                // scroll to top
                binding.recyclerViewDirectoryDetails.scrollToPosition(0)
            }
        }
    }

    private fun setupMediaController() {
        mediaController = MediaController(requireActivity())
        // The callback shows the fullscreen button while the controller is visible and hides it
        // again when the controller hides.
        mediaController.setCallback(object : MediaController.Callback {
            override fun onShow() {
                binding.videoFullscreenButton.visibility = View.VISIBLE

                try {
                    // Reading resources throws IllegalStateException when the fragment is
                    // detached, so the call is wrapped.
                    val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    viewModel.setDownloadFailed(isLandscape)

                } catch (e: IllegalStateException) {
                    // Ignored: the fragment may no longer be attached
                }
            }

            override fun onHide() {
                binding.videoFullscreenButton.visibility = View.GONE
            }
        })

        // Anchors the controller to the player and hands it to the VideoView.
        mediaController.setAnchorView(binding.videoPlayer)
        binding.videoPlayer.setMediaController(mediaController)
    }

    private fun applyVideoLayout(view: View) {
        // If the container is wider relative to its height than the video, the player fills the
        // height and wraps its width; otherwise it fills the width. A 1080x608 container (about
        // 1.78) with a 4:3 video (about 1.33) gets width WRAP_CONTENT and height MATCH_PARENT.
        val (videoWidth, videoHeight) = videoSize ?: return
        val containerWidth = view.width

        val playerParams = FrameLayout.LayoutParams(
            if ((containerWidth.toDouble() / view.height) >= (videoWidth.toDouble() / videoHeight))
                WRAP_CONTENT
            else
                MATCH_PARENT,
            if ((containerWidth.toDouble() / view.height) >= (videoWidth.toDouble() / videoHeight))
                MATCH_PARENT
            else
                WRAP_CONTENT
        )
        playerParams.gravity = Gravity.CENTER
        binding.videoPlayer.layoutParams = playerParams
    }

    override fun onDestroyView() {
        // Releases the controller created in onViewCreated, once for each destroyed view.
        mediaController.release()
        super.onDestroyView()
    }
}
