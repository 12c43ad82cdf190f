/*
 * Shows a voucher as text over a background image, with a toolbar share action and an optional
 * bottom menu, all fed from the view model. onCreate enables the options menu, onCreateView
 * inflates the binding, and onViewCreated attaches the text and menu adapters. Observers push menu
 * items, document-open events, voucher data and the image path into the views, and bindViews asks
 * the view model to load data. Unlike the image variant, it hands its background view to the base
 * class through getImageView.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.appex.oliverstravels.R
import app.binding.DirectoryTextBinding
import app.itinerary3.EventObserver
import app.share.ShareHelper
import app.util.FileOpener
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import java.io.File

class VoucherTextFragment : VoucherFragment<DirectoryTextBinding>() {
    companion object {
        fun newInstance(): VoucherTextFragment {
            return VoucherTextFragment()
        }
    }

    /**
     * The same view that the imagePath observer loads into with Glide.
     */
    override fun getImageView(): ImageView {
        return binding.directoryItemBackground
    }

    override fun getRootView(): View {
        return binding.fragmentContentContainer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, the fragment's onCreateOptionsMenu and related callbacks are not
        // invoked, so the share action would not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DirectoryTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerViewDirectoryDetails.adapter = textAdapter
        binding.bottomMenu.setupAdapter(menuAdapter)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.share_white, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val item: MenuItem = menu.findItem(R.id.action_share)
        // Forced visible each time the menu is prepared, whatever state the inflated item had.
        item.isVisible = true
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            val text = viewModel.shareText()
            // The shared text is the voucher's share text. trackShare also receives
            // viewModel.shareText() as an unevaluated lambda.
            ShareHelper.share(requireActivity(), text)
            viewModel.trackShare(
                R.string.ga_event_category_share,
                R.string.ga_event_action_share_voucher_screen,
                { viewModel.shareText() },
                viewModel.itinerary
            )
            // Returning true consumes the click; any other item falls through to super.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // The views are bound in onViewCreated; nothing else to prepare.
    override fun initViews() {}

    override fun bindViews() {
        viewModel.loadData()
    }

    override fun registerObservers() {
        viewModel.menuItems.observe(viewLifecycleOwner, {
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
            // Here the check and the file name use path, not localPath: a null or empty path opens
            // the URL through FileOpener, otherwise the PDF screen gets the last path segment as
            // its name.
            if (document.path.isNullOrEmpty()) {
                FileOpener.open(requireContext(), it.first, document.url)
            } else {
                MainPdfActivity.start(
                    requireContext(),
                    document.url,
                    File(document.path).name,
                    it.first
                )
            }
        })

        viewModel.voucher.observe(viewLifecycleOwner, {
            textAdapter.setData(it)
        })

        viewModel.imagePath.observe(viewLifecycleOwner, {
            // Glide.with(this) ties the request to this fragment's lifecycle, so the load is
            // paused and cleared along with the fragment.
            Glide.with(this).load(it).into(binding.directoryItemBackground)
        })
    }
}
