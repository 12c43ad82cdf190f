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
import files.FileOpener
import app.itinerary2.DirectoryItem
import java.io.File
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity

/**
 * Directory screen with a background image and a bottom sheet that holds the directory text and a
 * bottom menu.
 */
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
        // Uses the same bottomSheetCallback instance that onViewCreated hands to this sheet's
        // behavior, and runs while binding is still set.
        BottomSheetBehavior.from(binding.nestedScrollView).a0(bottomSheetCallback)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.adapter = directoryTextAdapter
        BottomSheetBehavior.from(binding.nestedScrollView).M(bottomSheetCallback)
        binding.bottomMenu.setupAdapter(bottomMenu)
    }

    override fun getRootView(): View = binding.fragmentContentContainer

    /**
     * This callback reads binding, so it must only fire while the fragment's view exists.
     */
    val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheetView: View, slideOffset: Float) {
        }

        override fun onStateChanged(bottomSheetView: View, newState: Int) {
            // Reset the list position once the sheet is collapsed
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.recyclerView.k1(0)
            }
        }
    }

    override fun refreshContent() {
        viewModel.refresh()
    }

    override fun registerObservers() {
        viewModel.items().i(viewLifecycleOwner, ::onItemsChanged)
        viewModel.pdfEvent().i(viewLifecycleOwner, EventObserver {
            val targetItem = it.second
            // With a null or empty filePath the item is opened from its URL. Otherwise the PDF
            // screen gets the file name from the path, e.g. "/x/guide.pdf" gives "guide.pdf".
            if (targetItem.filePath.isNullOrEmpty()) {
                FileOpener.openFile(requireContext(), it.first, targetItem.url)
            } else {
                MainPdfActivity.start(requireContext(), targetItem.url, File(targetItem.filePath).name, it.first)
            }
        })
        viewModel.info().i(viewLifecycleOwner, ::onInfoChanged)
        viewModel.backgroundImage().i(viewLifecycleOwner, ::loadImage)
    }

    /**
     * There is no header image here. The background goes to directoryItemBackground through
     * loadImage.
     */
    override fun getHeaderImageView(): ImageView? = null

    private fun onItemsChanged(items: List<DirectoryItem>) {
        // An empty list only hides the menu. The previous menu items stay in the adapter until a
        // non-empty list replaces them.
        if (items.isEmpty()) {
            binding.bottomMenu.setVisibility(View.GONE)
        } else {
            binding.bottomMenu.setVisibility(View.VISIBLE)
            bottomMenu.setItems(items)
            setupBottomMenu()
        }
    }

    private fun onInfoChanged(info: DirectoryItem) {
        directoryTextAdapter.directory = info
    }

    private fun loadImage(backgroundImageUrl: String) {
        Glide.with(this)
            .load(backgroundImageUrl)
            .into(binding.directoryItemBackground)
    }
}
