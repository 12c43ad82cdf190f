/*
 * Shows one directory entry whose main content is a video, with text details, a background image
 * and a bottom menu of file buttons. onViewCreated builds the media controller, sizes the video
 * container and binds the menu, while registerObservers connects view model data to those views.
 * An empty video path shows a download button that needs a network connection; a real path loads
 * the video, which is sized from its aspect ratio once prepared. videoSize, filled when the video
 * is prepared, feeds updateVideoLayout, which runs after container layout passes and orientation
 * changes.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import app.binding.DirectoryVideoBinding
import app.itinerary3.EventObserver
import app.util.FileOpener.openFile
import app.itinerary.ItineraryTaskManager
import java.io.File
import media.MediaController
import network.NetworkMonitor
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class DirectoryVideoFragment : DirectoryFragment<DirectoryVideoBinding>() {

  /**
   * Width and height of the last prepared video; while null, updateVideoLayout does nothing.
   */
  var videoSize: Pair<Int, Int>? = null
  /**
   * Set in setupMediaController during onViewCreated; onDestroyView calls release on it, so it
   * must be set by then.
   */
  lateinit var mediaController: MediaController

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    binding = DirectoryVideoBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupMediaController()
    setupVideoContainer()
    binding.bottomMenu.setupAdapter(bottomMenu)
  }

  override fun registerObservers() {
    // An empty button list hides the menu entirely instead of showing an empty bar.
    viewModel.buttons.observe(viewLifecycleOwner) { items ->
      if (items.isEmpty()) {
        binding.bottomMenu.visibility = View.GONE
      } else {
        binding.bottomMenu.visibility = View.VISIBLE
        bottomMenu.items = items
        setupBottomMenu()
      }
    }

    // The event's first value goes to the PDF screen or openFile, and its second is the tapped
    // item. A non-empty local path opens the PDF screen titled by the file name, so
    // "/docs/guide.pdf" gives "guide.pdf"; otherwise openFile receives the item's url.
    viewModel.buttonAction.observe(viewLifecycleOwner, EventObserver {
      val item = it.second
      if (!item.path.isNullOrEmpty()) {
        MainPdfActivity.start(
          requireContext(), item.url, File(item.path).name, it.first,
        )
      } else {
        openFile(requireContext(), it.first, item.url)
      }
    })

    viewModel.directory.observe(viewLifecycleOwner) {
      directoryTextAdapter.setDirectory(it)
    }

    viewModel.backgroundImage.observe(viewLifecycleOwner) { imagePath ->
      Glide.with(this)
        .load(imagePath)
        .into(binding.directoryItemBackground)
    }

    // The pair holds the video path and whether to start playing; an empty path means no local
    // video yet.
    viewModel.video.observe(viewLifecycleOwner) { (videoPath, isPlay) ->
      if (videoPath.isEmpty()) {
        binding.directoryVideoDownloadStart.visibility = View.VISIBLE
        binding.directoryVideoDownloadStart.setOnClickListener {
          if (NetworkMonitor.hasConnectedNetwork()) {
            binding.directoryVideoDownloadStart.visibility = View.GONE
            binding.directoryVideoDownloadProgress.visibility = View.VISIBLE
            // The playback callback is detached here and added again only when a path arrives with
            // the play flag set.
            viewModel.removePlaybackCallback(playbackCallback)
            viewModel.startDownload()
          } else {
            Toast.makeText(
              requireContext(), R.string.error_directory_no_net_to_play_video,
              Toast.LENGTH_LONG,
            ).show()
          }
        }
      } else {
        binding.directoryVideoDownloadProgress.visibility = View.GONE
        binding.directoryVideoDownloadStart.visibility = View.GONE
        // Clearing the listener stops a later tap from starting another download once a file
        // exists.
        binding.directoryVideoDownloadStart.setOnClickListener(null)
        with(binding.videoPlayer) {
          setVideoPath(videoPath)
          setOnPreparedListener { mp ->
            val heightValue = when (mp.videoHeight != 0) {
              true -> mp.videoHeight
              else -> {
                LogUtils.logExceptionTag(
                  DirectoryVideoFragment::class.java.simpleName,
                  RuntimeException(
                    "VideoHeight is 0 for video path [$videoPath]"
                  )
                )
                1
              }
            }

            // The raw size is kept, even a zero height, for updateVideoLayout to compare ratios.
            videoSize = mp.videoWidth to mp.videoHeight

            // Integer division: 1920/1080 is 1, so a wide or square video fills the width;
            // 1080/1920 is 0, so a tall video fills the height.
            val params = if (mp.videoWidth / heightValue >= 1) {
              FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
              )
            } else {
              FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT
              )
            }
            params.gravity = Gravity.CENTER
            layoutParams = params
          }
          // Seeks to 1 ms before playback; the video only starts when the play flag is set.
          seekTo(1)
          if (isPlay) {
            viewModel.addPlaybackCallback(playbackCallback)
            start()
          }
        }

        // Returns the details list to its first item whenever a video is loaded.
        binding.recyclerViewDirectoryDetails.scrollToPosition(0)
      }
    }
  }

  fun setupMediaController() {
    mediaController = MediaController(this.requireActivity())
    // The controller's show and hide callbacks toggle the fullscreen button with it.
    mediaController.callback = object : MediaController.Callback {
      override fun onShow() {
        binding.videoFullscreenButton.visibility = View.VISIBLE

        try {
          // True only in landscape, so in portrait the view model is told the controls are hidden
          // even while they show.
          viewModel.setControlsVisible(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        } catch (e: IllegalStateException) {
          // resources are unavailable once the fragment is detached
        }
      }

      override fun onHide() {
        binding.videoFullscreenButton.visibility = View.GONE
      }
    }
    mediaController.setAnchorView(binding.videoPlayer)
    binding.videoPlayer.setMediaController(mediaController)
  }

  /**
   * Compares container and video aspect ratios. A 1080x607 container (1.78) with a 640x480 video
   * (1.33) is wider, so the video matches height and wraps width, centred; a 1080x1920 container
   * (0.56) with a 1.78 video matches width and wraps height.
   */
  fun updateVideoLayout(v: View) {
    videoSize?.let { (videoWidth, videoHeight) ->
      val parentW = v.width
      val parentH = v.height
      val isParentRelaitveWiderThanVideo = (parentW.toDouble() / parentH >= videoWidth.toDouble() / videoHeight)

      val params = if (isParentRelaitveWiderThanVideo) {
        FrameLayout.LayoutParams(
          ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT
        )
      } else {
        FrameLayout.LayoutParams(
          ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
      }
      params.gravity = Gravity.CENTER
      binding.videoPlayer.layoutParams = params
    }
  }

  fun setupVideoContainer() {
    binding.videoFullscreenButton.setOnClickListener {
      val orientation = resources.configuration.orientation
      // Asks for fullscreen when not in landscape and to leave it when in landscape.
      viewModel.setFullscreen(orientation != Configuration.ORIENTATION_LANDSCAPE)
    }

    // update video depending view width
    binding.videoContainer.takeIf { !ViewCompat.isLaidOut(it) || it.isLayoutRequested }?.run {
      // Waits for the next layout when the container has no size yet or a layout is pending.
      // Adding the listener returns Unit, not null, so the elvis branch runs only when the
      // container is already laid out.
      addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
          v: View,
          left: Int,
          top: Int,
          right: Int,
          bottom: Int,
          oldLeft: Int,
          oldTop: Int,
          oldRight: Int,
          oldBottom: Int
        ) {
          // Removing itself first makes this run once, not on every later layout change.
          v.removeOnLayoutChangeListener(this)
          updateVideoLayout(v)
        }
      })
    } ?: updateVideoLayout(binding.videoContainer)
    binding.recyclerViewDirectoryDetails.adapter = directoryTextAdapter

  }

  /**
   * Landscape hides the text and bottom menu and lets the video container fill the screen with no
   * top margin or top padding. Portrait restores a 16:9 container below a top margin equal to the
   * action bar height.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      binding.videoFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit)
      binding.textContainer.visibility = View.GONE
      binding.containerBottomMenu.visibility = View.GONE

      binding.videoContainer.layoutParams = ConstraintLayout.LayoutParams(
        ConstraintLayout.LayoutParams.MATCH_PARENT,
        ConstraintLayout.LayoutParams.MATCH_PARENT
      )

      val params = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
      )
      params.setMargins(0, 0, 0, 0)
      binding.fragmentContentContainer.layoutParams = params
      binding.fragmentContentContainer.setPadding(
        binding.fragmentContentContainer.paddingLeft,
        0,
        binding.fragmentContentContainer.paddingRight,
        binding.fragmentContentContainer.paddingBottom,
      )
    } else {
      binding.videoFullscreenButton.setImageResource(R.drawable.ic_fullscreen)
      binding.textContainer.visibility = View.VISIBLE
      binding.containerBottomMenu.visibility = View.VISIBLE

      val constraintSet = ConstraintSet()
      // "H,16:9" derives the height from the width, so a 1080 px wide container is about 607 px
      // tall.
      constraintSet.setDimensionRatio(R.id.video_container, "H,16:9")
      constraintSet.constrainWidth(R.id.video_container, ConstraintSet.MATCH_CONSTRAINT)
      constraintSet.constrainHeight(R.id.video_container,ConstraintSet.MATCH_CONSTRAINT)
      constraintSet.connect(R.id.video_container, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
      constraintSet.connect(R.id.video_container, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
      constraintSet.connect(R.id.video_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
      constraintSet.applyTo(binding.fragmentContentContainer)

      val tv = TypedValue()
      // Stays 0 when the theme does not resolve actionBarSize, leaving no top margin.
      var actionBarHeight = 0
      if (requireActivity().theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
      }
      val params = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
      )
      params.setMargins(0, actionBarHeight, 0, 0)
      binding.fragmentContentContainer.layoutParams = params
    }

    // Re-fits the video after the container changes size, using the same one-shot check as
    // setupVideoContainer.
    binding.videoContainer.takeIf { !ViewCompat.isLaidOut(it) || it.isLayoutRequested }?.run {
      addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
          v: View,
          left: Int,
          top: Int,
          right: Int,
          bottom: Int,
          oldLeft: Int,
          oldTop: Int,
          oldRight: Int,
          oldBottom: Int
        ) {
          v.removeOnLayoutChangeListener(this)
          updateVideoLayout(v)
        }
      })
    } ?: updateVideoLayout(binding.videoContainer)

    // The view model is told the orientation only after the views are rearranged.
    viewModel.setLandscape(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
  }

  override val rootView: View
    get() = binding.fragmentContentContainer

  override val headerImageView: ImageView
    get() = binding.directoryItemBackground

  override fun onDestroyView() {
    // The controller is released before the base class tears down the view.
    mediaController.release()
    super.onDestroyView()
  }

  override fun refreshContent() {
    // refresh runs before reload on each content refresh.
    viewModel.refresh()
    viewModel.reload()
  }

  /**
   * Receives download progress for the current itinerary and reports a finished download to the
   * view model.
   */
  private val playbackCallback = object : ItineraryTaskManager.ItineraryProgressReceiver() {

    // Falls back to -1 when the view model has no current itinerary id.
    override fun getItineraryId(): Long = viewModel.currentItineraryId() ?: -1

    override fun onDownloadFinished() {
      viewModel.updateDownloadState(true)
    }
  }

  companion object {
    /**
     * Takes no arguments, so the fragment draws its data from the view model alone.
     */
    fun newInstance(): DirectoryVideoFragment {
      return DirectoryVideoFragment()
    }
  }
}
