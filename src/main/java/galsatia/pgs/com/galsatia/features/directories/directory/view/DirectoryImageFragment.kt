/*
 * Shows one directory entry as a background image under a bottom sheet that holds its detail text
 * list and a button menu, all fed by LiveData from the base class's viewModel. The bottom-sheet
 * callback is added in onViewCreated and removed in onDestroyView, so it never outlives the view
 * binding. Button taps arrive as one-shot events and open either the PDF screen or the generic
 * file opener.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.itinerary3.EventObserver
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.binding.DirectoryImageBinding
import app.util.FileOpener
import app.itinerary2.DirectoryItem
import app.itinerary.buttons.ButtonModel
import java.io.File
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity

class DirectoryImageFragment : DirectoryFragment<DirectoryImageBinding>() {

    companion object {
        fun newInstance() = DirectoryImageFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DirectoryImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Removed before super while binding is still valid, so the callback cannot reach a
        // destroyed view.
        BottomSheetBehavior.from(binding.nestedScrollview).removeBottomSheetCallback(bottomSheetCallback)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerViewDirectoryDetails.adapter = directoryTextAdapter
        BottomSheetBehavior.from(binding.nestedScrollview).addBottomSheetCallback(bottomSheetCallback)
        binding.bottomMenu.setupAdapter(bottomMenu)
    }

    override val rootView: View get() = binding.fragmentContentContainer

    /**
     * Kept as one field so that the instance passed to addBottomSheetCallback is the same one
     * removed later.
     */
    val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheetView: View, slideOffset: Float) {
        }

        override fun onStateChanged(bottomSheetView: View, newState: Int) {
            // Reset the list position once the sheet is collapsed
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.recyclerViewDirectoryDetails.scrollToPosition(0)
            }
        }
    }

    override fun refreshContent() {
        viewModel.refresh()
    }

    override fun registerObservers() {
        viewModel.buttons.observe(viewLifecycleOwner, ::onItemsChanged)
        // The event pair carries an item as second, and its first value is passed on to either
        // opener. A null or empty filePath sends the url to FileOpener. Otherwise the PDF screen
        // gets the url and only the last path segment as its name, so "docs/guide.pdf" gives
        // "guide.pdf".
        viewModel.buttonAction.observe(viewLifecycleOwner, EventObserver {
            val targetItem = it.second
            if (targetItem.filePath.isNullOrEmpty()) {
                FileOpener.openFile(requireContext(), it.first, targetItem.url)
            } else {
                MainPdfActivity.start(requireContext(), targetItem.url, File(targetItem.filePath).name, it.first)
            }
        })
        viewModel.directory.observe(viewLifecycleOwner, ::onInfoChanged)
        viewModel.backgroundImage.observe(viewLifecycleOwner, ::loadImage)
    }

    /**
     * Returns null, so the base class gets no header image here; the background comes from
     * loadImage instead.
     */
    override val headerImageView: ImageView? get() = null

    /**
     * An empty list only hides the menu and keeps the old items. A non-empty list shows the menu,
     * replaces its items and rebuilds it through setupBottomMenu.
     */
    private fun onItemsChanged(items: List<ButtonModel>) {
        if (items.isEmpty()) {
            binding.bottomMenu.setVisibility(View.GONE)
        } else {
            binding.bottomMenu.setVisibility(View.VISIBLE)
            bottomMenu.items = items
            setupBottomMenu()
        }
    }

    private fun onInfoChanged(info: DirectoryItem) {
        directoryTextAdapter.setDirectory(info)
    }

    /**
     * Glide.with(this) ties the load to this fragment's lifecycle.
     */
    private fun loadImage(backgroundImageUrl: String) {
        Glide.with(this)
            .load(backgroundImageUrl)
            .into(binding.directoryItemBackground)
    }
}
