/*
 * Shows a voucher as a background image, with its details list in a bottom sheet and an optional
 * bottom menu, all fed from the view model. onCreateView inflates the binding, onViewCreated
 * attaches the text and menu adapters and a collapse callback, and onDestroyView detaches that
 * callback. Observers push menu items, document-open events, voucher data and the image path into
 * the views, and bindViews asks the view model to load data.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.binding.DirectoryImageBinding
import app.itinerary3.EventObserver
import app.util.FileOpener
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import java.io.File

class VoucherImageFragment : VoucherFragment<DirectoryImageBinding>() {
    companion object {
        fun newInstance(): VoucherImageFragment {
            return VoucherImageFragment()
        }
    }

    /**
     * Kept as a field so that onDestroyView removes the very instance that onViewCreated added;
     * sliding needs no handling.
     */
    val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheetView: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.recyclerViewDirectoryDetails.scrollToPosition(0)
            }
        }

        override fun onSlide(bottomSheetView: View, slideOffset: Float) {
        }
    }

    /**
     * Returns null instead of a view from this layout; the background here is set only by the
     * imagePath observer.
     */
    override fun getImageView(): ImageView? = null

    override fun getRootView(): View {
        return binding.fragmentContentContainer
    }

    override fun onDestroyView() {
        val behavior = BottomSheetBehavior.from(binding.nestedScrollview)
        // Runs before super while binding still points at this view, so the old sheet's behavior
        // stops holding this callback once the view is gone.
        behavior.removeBottomSheetCallback(bottomSheetCallback)
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself.
        binding = DirectoryImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerViewDirectoryDetails.adapter = textAdapter

        // scroll the list back to the top whenever the bottom sheet collapses
        val behavior = BottomSheetBehavior.from(binding.nestedScrollview)
        behavior.addBottomSheetCallback(bottomSheetCallback)

        binding.bottomMenu.setupAdapter(menuAdapter)
    }

    // The views are bound in onViewCreated; nothing else to prepare.
    override fun initViews() {}

    override fun bindViews() {
        viewModel.loadData()
    }

    override fun registerObservers() {
        viewModel.menuItems.observe(viewLifecycleOwner, {
            // An empty list hides the menu; otherwise the items are assigned before setupMenu
            // runs, so the menu is set up with the new list.
            if (it.isEmpty()) {
                binding.bottomMenu.visibility = View.GONE
            } else {
                binding.bottomMenu.visibility = View.VISIBLE
                menuAdapter.items = it
                setupMenu()
            }
        })

        viewModel.documentEvents.observe(viewLifecycleOwner, EventObserver {
            val document = it.second
            // A null or empty localPath opens the URL through FileOpener; otherwise the PDF screen
            // gets the file's name, e.g. /x/y/ticket.pdf gives ticket.pdf.
            if (document.localPath.isNullOrEmpty()) {
                FileOpener.open(requireContext(), it.first, document.url)
            } else {
                MainPdfActivity.start(
                    requireContext(),
                    document.url,
                    File(document.localPath).name,
                    it.first
                )
            }
        })

        viewModel.voucher.observe(viewLifecycleOwner, {
            textAdapter.setData(it)
        })

        viewModel.imagePath.observe(viewLifecycleOwner, {
            Glide.with(this).load(it).into(binding.directoryItemBackground)
        })
    }
}
