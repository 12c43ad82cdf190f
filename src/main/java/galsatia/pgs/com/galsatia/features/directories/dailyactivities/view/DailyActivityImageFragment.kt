/*
 * Detail screen for an activity that has an image. It shows the activity's text in a list inside a
 * bottom sheet over a background image loaded with Glide. It also shows a bottom menu of buttons
 * and opens attachments. onViewCreated connects the text adapter and the sheet callback and sets
 * up the menu. setupAdapter observes the view model's buttons, attachment selections, activity
 * item and background image URL.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.binding.DirectoryImageBinding
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.File
import app.itinerary3.EventObserver
import app.util.FileOpener
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity

class DailyActivityImageFragment: DailyActivitiesFragment<DirectoryImageBinding>() {
    /**
     * null here, which tells the parent there is no separate image view to manage; the background
     * goes into directoryItemBackground instead.
     */
    override val imageView: ImageView?
        get() = null
    override val rootView: View
        get() = binding.fragmentContentContainer

    /**
     * Uses binding inside the callback, so it is registered in onViewCreated and removed in
     * onDestroyView.
     */
    val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Scroll the list back to the top once the sheet is collapsed
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                        binding.recyclerViewDirectoryDetails.scrollToPosition(0)
                }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The parent's onCreateView runs first, but the binding inflated just below is the one
        // assigned and returned.
        super.onCreateView(inflater, container, savedInstanceState)
        binding = (
            DirectoryImageBinding.inflate(
                inflater,
                container,
                false
            )
        )
        return binding.root
    }

    override fun onDestroyView() {
        // Detached while binding still points at the current view, mirroring the add in
        // onViewCreated.
        BottomSheetBehavior.from(binding.nestedScrollview).removeBottomSheetCallback(bottomSheetCallback)
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )
        binding.recyclerViewDirectoryDetails.adapter = textAdapter
        BottomSheetBehavior.from(binding.nestedScrollview).addBottomSheetCallback(bottomSheetCallback)
        binding.bottomMenu.setupAdapter(menuHolder)
    }

    override fun bindViews()
    {
        // Only triggers loading; the result arrives through getButtons, which setupAdapter
        // observes.
        viewModel.loadButtons()
    }

    override fun setupAdapter()
    {
        // An empty list hides the bottom menu; any other list shows it, stores the buttons in
        // menuHolder and rebuilds the menu with setupMenu.
        viewModel.getButtons().observe(viewLifecycleOwner) { buttons ->
            if (buttons.isEmpty())
                binding.bottomMenu.visibility = View.GONE
            else
            {
                binding.bottomMenu.visibility = View.VISIBLE
                menuHolder.items = buttons
                setupMenu()
            }
        }
        viewModel.getAttachmentSelection().observe(
            viewLifecycleOwner,
            EventObserver { (viewId, item) ->
                val context = requireContext()
                val path = item.filePath
                // Without a local file path, the URL goes to FileOpener. With a path, the PDF
                // screen opens and gets the last path segment as its name, so a path ending in
                // "guide.pdf" yields "guide.pdf".
                if (path.isNullOrEmpty()) {
                    FileOpener.open(
                        context,
                        viewId,
                        item.url
                    )
                } else {
                    MainPdfActivity.start(
                        context,
                        item.url,
                        File(path).name,
                        viewId
                    )
                }
            }
        )
        // Each new activity item replaces the text adapter's data.
        viewModel.getActivity().observe(viewLifecycleOwner) { item ->
            textAdapter.setData(item)
        }
        // Glide is tied to this fragment, so the load follows the fragment's lifecycle.
        viewModel.getBackgroundImageUrl().observe(viewLifecycleOwner) { imageUrl ->
            Glide.with(this)
                .load(imageUrl)
                .into(binding.directoryItemBackground)
        }
    }

    companion object {
        fun newInstance(): DailyActivityImageFragment {
            return DailyActivityImageFragment()
        }
    }

}
