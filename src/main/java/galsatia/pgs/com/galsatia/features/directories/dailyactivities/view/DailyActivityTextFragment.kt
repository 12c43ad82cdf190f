/*
 * Shows a daily activity as text: a list filled from the view model's activity data over a
 * background image, with an optional bottom button menu and a share action in the toolbar.
 * onCreateView inflates the binding. onViewCreated attaches the list adapter and the bottom menu
 * holder. bindViews asks the view model to load the buttons, and registerObservers pushes each
 * LiveData update into the views. A selected attachment opens through FileOpener or in
 * MainPdfActivity, depending on whether it has a path.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.binding.DirectoryTextBinding
import app.itinerary3.EventObserver
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import app.share.ShareHelper
import app.util.FileOpener
import java.io.File
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity

class DailyActivityTextFragment : DailyActivitiesFragment<DirectoryTextBinding>() {

    /**
     * Both factories return a new instance with no arguments; newInstance only delegates to
     * create.
     */
    companion object Factory {
        fun create(): DailyActivityTextFragment = DailyActivityTextFragment()
        fun newInstance(): DailyActivityTextFragment = create()
    }

    /**
     * Exposes the binding's background image view to the base fragment.
     */
    override val imageView: ImageView
        get() = binding.directoryItemBackground

    override val rootView: View
        get() = binding.fragmentContentContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.share_white, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                ShareHelper.share(requireActivity(), getString(R.string.directory))
                viewModel.sendAnalyticsEvent(
                    R.string.ga_event_category_share,
                    R.string.ga_event_action_share_daily_activity_screen,
                    { viewModel.getDescription() },
                    viewModel.getCurrentActivityId()
                )
                // Returning true marks the share item as handled; any other item falls through to
                // the superclass.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Forces the share item visible each time the menu is prepared, whatever its state in the
        // inflated menu resource.
        menu.findItem(R.id.action_share).isVisible = true
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding must be assigned here, because onViewCreated and every observer read it.
        binding = DirectoryTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerViewDirectoryDetails.adapter = textAdapter
        binding.bottomMenu.setupAdapter(menuHolder)
    }

    // The adapter is attached in onViewCreated and filled by registerObservers.
    override fun setupAdapter() {}

    override fun bindViews() {
        viewModel.loadButtons()
    }

    override fun registerObservers() {
        viewModel.getButtons().observe(viewLifecycleOwner) {
            // An empty button list hides the bottom menu; a non-empty one replaces the holder's
            // items, and setupMenu rebuilds the menu.
            if (it.isEmpty()) {
                binding.bottomMenu.visibility = View.GONE
            } else {
                binding.bottomMenu.visibility = View.VISIBLE
                menuHolder.items = it
                setupMenu()
            }
        }

        // The event pair carries a URL first and an attachment second. With a null or empty path,
        // FileOpener opens the URL. Otherwise the PDF screen gets the path's last segment as its
        // file name, so "docs/guide.pdf" gives "guide.pdf".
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
            // Glide.with(this) ties the image load to this fragment's lifecycle.
            Glide.with(this).load(it).into(binding.directoryItemBackground)
        }
    }
}
